/*
 * Dialog click handler that opens a group chat contact picker for the activity's group, or posts
 * an info message when the group has no contacts.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.controllers.UIController;

class GroupChatClickListener implements DialogInterface.OnClickListener {
    final ContactGroupCardActivity activity;

    GroupChatClickListener(ContactGroupCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // activity.contacts is the filtered URI list set by ContactListLoadTask, so it is empty
        // when no member had a qualifying URI.
        if (activity.contacts.size() > 0) {
            ContactPickerBuilder pickerBuilder = new ContactPickerBuilder();
            pickerBuilder.listType = 4;
            pickerBuilder.rowMode = 0;
            pickerBuilder.maxSelection = 1100;
            pickerBuilder.minSelection = 1;
            // The group's own contacts go in as excludedContacts and its label as the picker
            // title; the selection bounds are 1 to 1100.
            pickerBuilder.excludedContacts = activity.contacts;
            pickerBuilder.title = activity.group.label;
            GroupChatContactPickerActivity.startFromActivity(activity, pickerBuilder);
        } else {
            String title = activity.getString(R.string.dialog_info);
            String message = activity.getString(R.string.contact_group_chat_error, new Object[]{activity.getString(R.string.app_name)});
            UIController.postMessage(activity, title, message, false);
        }
    }
}
