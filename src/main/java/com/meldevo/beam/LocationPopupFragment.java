/*
 * Popup fragment that shows the contact behind a location history entry and lets the user close it
 * or open that entry on the map. onCreateView reads a Uri and a HistoryEntry from the host
 * activity's intent extras, looks up the system contact for the Uri, and fills the avatar and name
 * row. The host activity must implement LocationPopupFragmentListener, which onAttach checks; the
 * close button, the view button and a cancel all end in its dismiss. onStop stamps the read time
 * for the same Uri, so it relies on onCreateView having set uri.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

public class LocationPopupFragment extends Fragment implements DialogInterface.OnCancelListener, View.OnClickListener {
    private Uri uri;
    HistoryEntry entry;
    private LocationPopupFragmentListener listener;
    private TextView contactView;
    private ImageView avatarView;

    public static LocationPopupFragment newInstance(Bundle params) {
        LocationPopupFragment fragment = new LocationPopupFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("LocationPopupFragment", ": onCreate: ");
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.location_popup_dialog, container, false);


        // Inputs come from the host activity's intent under LocationPopupActivity's extra keys,
        // not from the fragment arguments, so the host must start with both extras set.
        Intent intent = getActivity().getIntent();
        uri = (Uri) intent.getSerializableExtra(LocationPopupActivity.extraUriKey);
        entry = (HistoryEntry) intent.getExtras().get(LocationPopupActivity.extraHistoryEntryKey);

        avatarView = (ImageView) result.findViewById(R.id.row_avatar);
        contactView = (TextView) result.findViewById(R.id.row_contact);

        final View closeButton = result.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        final View viewButton = result.findViewById(R.id.btn_view);
        viewButton.setOnClickListener(this);

        Log.logDebug("LocationPopupFragment: uri = ", uri.getUri());
        // The contact is resolved from the Uri through the content resolver; both the avatar and
        // the name below come from this record.
        Contact sysContact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), uri);
        Log.logDebug("LocationPopupFragment: contact.displayName = ", sysContact.displayName);
        Log.logDebug("LocationPopupFragment: contact.displayName = ", sysContact.contactId);

        Bitmap pic = UIController.getContactRecordAvatar(sysContact, 1);
        // With no avatar bitmap, the default profile drawable is set as the background instead.
        if (pic == null) {
            avatarView.setBackgroundResource(R.drawable.contacts_icon_profile_black);
        } else {
            avatarView.setImageBitmap(pic);
        }
        // The name is trimmed, then every plus sign is removed; e.g. " +4917 " becomes "+4917" and
        // then "4917".
        contactView.setText(sysContact.displayName.trim().replace("+", ""));

        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen marks messages for this Uri as read up to now.
        TimeFormatter.updateLatestReadMessageTimeStamp(uri.getUri());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancelled dialog is handled like the close button.
        this.listener.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any failure of the cast is rethrown as a ClassCastException that names the activity, so
        // a wrong host fails at attach time rather than on the first dismiss.
        try {
            this.listener = (LocationPopupFragmentListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement LocationPopupFragmentListener");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            this.listener.dismiss();
        } else if (id == R.id.btn_view) {
            // Opens the map screen for this history entry, then closes the popup.
            MyLocationActivity.startForHistory(getActivity(), entry);
            this.listener.dismiss();
        }
    }
}
