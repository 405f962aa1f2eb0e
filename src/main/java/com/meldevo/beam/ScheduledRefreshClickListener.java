/*
 * Dialog click handler that cancels the dialog, then schedules a ContactGroupLoadTask with a delay
 * of 100. That task removes the chosen contact from the group and reloads the member list.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.utils.TaskScheduler;

class ScheduledRefreshClickListener implements DialogInterface.OnClickListener {
    final ContactGroupCardActivity activity;
    final Contact contact;

    ScheduledRefreshClickListener(ContactGroupCardActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        TaskScheduler.getInstance().schedule(new ContactGroupLoadTask(activity, contact), 100L);
    }
}
