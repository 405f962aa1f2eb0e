/*
 * Shows a dimmed, dialog-style popup for one HistoryEntry that arrives in the intent extra
 * "EXTRA_HISTORY". onCreate dims the window, loads the layout and refuses to continue without an
 * entry. showSharePopup then finds the contact and buddy behind the entry's remote URI, puts the
 * contact's name into the title and routes all three buttons to onClick. The entry is kept in a
 * field so that onClick can pass it to MyLocationActivity.startForHistory before the popup closes.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.history.HistoryEntry;

public class LocationSharePopupActivity extends OblafenActivity implements View.OnClickListener {

    private HistoryEntry entry;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // FLAG_DIM_BEHIND together with dimAmount 0.7 darkens whatever lies under this window to
        // 70%, so the popup stands out from the screen behind it.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.7f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.location_share_popup);

        // The entry is required: showSharePopup reads its remote URI and display name, and onClick
        // passes it on. A missing extra therefore throws from onCreate rather than showing an
        // empty popup.
        this.entry = getIntent().getParcelableExtra("EXTRA_HISTORY");
        if (null == this.entry) {
            throw new IllegalArgumentException(getString(R.string.location_share_popup_no_entry));
        }
        showSharePopup(this.entry);
    }

    private void showSharePopup(final HistoryEntry entry) {
        final Uri uri = new Uri(entry.remoteUri, entry.remoteDisplayName);
        final Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(), uri);
        final Buddy buddy = ContactHelper.getBuddyForContact(contact);
        TimeFormatter.refreshContactRow(this, null, buddy, contact, false);
        final String format = getString(R.string.location_share_popup_text1);
        // The contact's displayName fills the placeholder of the location_share_popup_text1 format
        // string.
        final String titleText = String.format(format, contact.displayName);
        final TextView tvTypeDesc = (TextView) findViewById(R.id.ft_type_desc);
        tvTypeDesc.setText(titleText);

        final View fDeclineButton = findViewById(R.id.ft_decline_btn);
        fDeclineButton.setOnClickListener(this);
        final View fAcceptButton = findViewById(R.id.ft_accpt_btn);
        fAcceptButton.setOnClickListener(this);
        final View fAcceptMinimizeButton = findViewById(R.id.ft_accpt_minimize_btn);
        fAcceptMinimizeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        //Close the popup and open the map location acitivity
        final int id = v.getId();
        // Only the accept button starts MyLocationActivity. Decline and accept-minimize fall
        // through to finish, so every button closes the popup.
        if (R.id.ft_accpt_btn == id) {
            MyLocationActivity.startForHistory(this, this.entry);
        }
        LocationSharePopupActivity.this.finish();
    }

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.DIALOG;
    }

}
