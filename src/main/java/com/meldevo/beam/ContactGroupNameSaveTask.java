/*
 * Timer task that renames the activity's group through ContactHelper.editContactGroup. Only when
 * at least one row changed does it store the new label on the group and post a NameTextUpdater to
 * show it.
 */
package com.meldevo.beam;

import java.util.TimerTask;

import com.meldevo.portal.controllers.ContactHelper;

class ContactGroupNameSaveTask extends TimerTask {
    final ContactGroupCardActivity activity;
    final String groupName;

    public ContactGroupNameSaveTask(ContactGroupCardActivity activity, String groupName) {
        this.activity = activity;
        this.groupName = groupName;
    }

    @Override
    public void run() {
        activity.reloadGroupAsync();

        int changedRows = ContactHelper.editContactGroup(activity.getContentResolver(), activity.group.type, groupName);
        // With zero changed rows, the old label and top bar text are kept.
        if (changedRows > 0) {
            activity.group.label = groupName;
            activity.runOnUiThread(new NameTextUpdater(this));
        }

        activity.refreshGroupAsync();
    }
}
