/*
 * Installs a ContactListRowAdapter on GroupChatContactPickerActivity with the same settings
 * GroupChatLoadDoneTask applies, skipping the load, spinner and empty-view steps so it shows the
 * contacts already held.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.ContactListRowAdapter;
import com.meldevo.utils.SafeRunnable;

class GroupChatSetupTask extends SafeRunnable {
    final GroupChatContactPickerActivity activity;

    GroupChatSetupTask(GroupChatContactPickerActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        activity.contactRowAdapter = new ContactListRowAdapter(activity, R.layout.contact_picker_row,
                                                               activity.contacts, activity.pendingSelections);
        // Refresh is paused before configuration and setListAdapter runs last, so the list never
        // receives a half-configured adapter.
        activity.contactRowAdapter.pauseRefresh();
        activity.contactRowAdapter.setPickerBuilder(activity.pickerBuilder);
        activity.contactRowAdapter.setChatMaps(activity.preselectedUris, activity.selectedBuddies);
        activity.contactRowAdapter.setNaOptions(activity.capsEnabled, activity.filterFlags, true);
        activity.contactRowAdapter.setInChatLabel(activity.preselectedMessage);
        activity.setListAdapter(activity.contactRowAdapter);
    }
}
