/*
 * Shows a dimmed, dialog-style list of phone-number Uris and returns the one the user taps. The
 * three start methods all build their intent with createIntent, passing either a contact uid or a
 * ready Uri list. onCreate prefers the uid, replacing the list with the Uris ContactHelper finds
 * for that contact, and feeds the list to a PhoneNumberAdapter. A tap puts the chosen Uri under
 * EXTRA_SELECT_URI with RESULT_OK and closes the screen.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.Uri;

/**
 * Lets the user choose one of a contact's phone numbers.
 *
 */
public class ChoosePhoneNumberActivity extends OblafenListActivity {

    private PhoneNumberAdapter adapter;

    static final String EXTRA_REMOTE_UID = "EXTRA_REMOTE_UID";
    /**
     * Result extra key under which the chosen Uri is returned as a Parcelable.
     */
    static final String EXTRA_SELECT_URI = "EXTRA_SELECT_URI";
    static final String EXTRA_TITLE = "EXTRA_TITLE";
    /**
     * Intent extra key for the Uri list given by the start methods; it holds null on the uid path.
     */
    static final String HAS_URI = "HAS_URI";

    private String remoteUid;
    private ArrayList uriList;

    /**
     * NO_HISTORY removes the screen once the user leaves it, so it is never returned to from the
     * back stack.
     */
    private static Intent createIntent(Activity activity,
            String uid, String title, int requestCode, ArrayList uriList) {
        Intent intent = new Intent(activity, ChoosePhoneNumberActivity.class);
        intent.putExtra(EXTRA_REMOTE_UID, uid);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putParcelableArrayListExtra(HAS_URI, uriList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    /**
     * Uid path: the list extra is null, and onCreate looks up the Uris from the uid.
     */
    public static void startWithRemoteUid(Fragment fragment, String uid, String title, int requestCode) {
        fragment.startActivityForResult(
                createIntent(fragment.getActivity(), uid, title, requestCode, null), requestCode);
    }

    public static void startWithUris(Activity activity, ArrayList uriList, String title, int requestCode) {
        activity.startActivityForResult(
                createIntent(activity, null, title, requestCode, uriList), requestCode);
    }

    public static void startWithUrisFromFragment(Fragment fragment, ArrayList uriList, String title, int requestCode) {
        fragment.startActivityForResult(
                createIntent(fragment.getActivity(), null, title, requestCode, uriList), requestCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims whatever lies behind this window at 0.7 on the 0 to 1 dim scale.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);

        setContentView(R.layout.list_phone_numbers);
        // Tapping outside the list closes the screen without setting RESULT_OK.
        setFinishOnTouchOutside(true);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView)findViewById(R.id.top_bg)).setText(title);

        uriList = getIntent().getParcelableArrayListExtra(HAS_URI);
        remoteUid = getIntent().getStringExtra(EXTRA_REMOTE_UID);

        // A non-empty uid overrides any Uri list passed in the intent.
        if (!TextUtils.isEmpty(remoteUid)) {
            // get uris belongs to this remoteUid
            Contact contact = ContactHelper.getContactByUid(getContentResolver(), remoteUid);
            uriList = ContactHelper.getUrisForContact(getContentResolver(), contact);
        }

        adapter = new PhoneNumberAdapter(this, R.layout.list_phone_numbers_row, uriList);
        getListView().setAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter is built from uriList, so each item is cast back to a oblafen Uri.
        Uri uri = (Uri)adapter.getItem(position);
        Log.logDebug("ChoosePhoneNumberActivity: onListItemClick uri =", uri.getUri());

        Intent data = new Intent();
        data.putExtra(EXTRA_SELECT_URI, (Parcelable) uri);

        // The caller gets the chosen Uri only through this RESULT_OK path.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public WindowType getWindowType() {
        return WindowType.DIALOG;
    }
}
