/*
 * Dialog confirm handler for GenericContactPickerActivity that adds one contact to the selection,
 * shows it among the picked contacts and redraws the contact list.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.ContactEntry;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

class ContactPickerAddListener implements DialogInterface.OnClickListener {
    final String uri;
    final ContactEntry contact;
    final GenericContactPickerActivity activity;

    ContactPickerAddListener(GenericContactPickerActivity activity, String uri, ContactEntry entry) {
        this.activity = activity;
        this.uri = uri;
        this.contact = entry;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        Log.log("GroupChatContactPickerActivity user added. [uri=" + uri + "]");
        activity.selectedContacts.put(uri, contact);
        // Preselected contacts come first and selected ones follow, so the newest sits last: with
        // 2 preselected and 3 selected after the put, position = 3 + 2 - 1 = 4.
        final int position = activity.selectedContacts.size() + activity.preselectedUris.size() - 1;
        activity.pickedContactAdapter.insert(contact, position);
        activity.refreshSelectionUi();

        // Presence is requested only once buddies are loaded; any throwable is printed and
        // swallowed so the list still refreshes.
        if (activity.buddiesLoaded) {
            try {
                ContactHelper.loadPresence(contact.contact);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        activity.contactListAdapter.notifyDataSetInvalidated();
    }
}
