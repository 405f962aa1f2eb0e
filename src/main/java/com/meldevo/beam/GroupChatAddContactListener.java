/*
 * Dialog confirm handler for GroupChatContactPickerActivity that adds one contact to
 * selectedBuddies, inserts it among the picked contacts and redraws the contact list.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.ContactEntry;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

class GroupChatAddContactListener implements DialogInterface.OnClickListener {
    final String uri;
    final ContactEntry contact;
    final GroupChatContactPickerActivity activity;

    GroupChatAddContactListener(GroupChatContactPickerActivity activity, String uri, ContactEntry entry) {
        this.activity = activity;
        this.uri = uri;
        this.contact = entry;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        Log.log("GroupChatContactPickerActivity user added. [uri=" + uri + "]");
        activity.selectedBuddies.put(uri, contact);
        // Picked rows list preselected URIs first and selected buddies after, so the new one is
        // last: 1 preselected and 2 selected after the put give index 2 + 1 - 1 = 2.
        int index = activity.selectedBuddies.size() +
                activity.preselectedUris.size() - 1;
        activity.pickedAdapter.insert(contact, index);
        activity.updateSelectionUi();

        // Presence loads only while isFiltered is set; any throwable is printed and ignored so the
        // list still refreshes.
        if (activity.isFiltered) {
            try {
                ContactHelper.loadPresence(contact.contact);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        activity.contactRowAdapter.notifyDataSetInvalidated();
    }
}
