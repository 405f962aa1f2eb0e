/*
 * Installs a ContactListRowAdapter on GenericContactPickerActivity with the same settings
 * ContactPickerLoadDoneTask applies, but without loading contacts or touching the empty view, so
 * it shows the contacts the activity already holds.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.ContactListRowAdapter;
import com.meldevo.utils.SafeRunnable;

class ContactPickerSetupTask extends SafeRunnable {
    final GenericContactPickerActivity activity;

    ContactPickerSetupTask(GenericContactPickerActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        activity.contactListAdapter = new ContactListRowAdapter(activity, R.layout.contact_picker_row,
                                                                activity.contacts, activity.pickedContacts);
        // Refresh stays paused while the remaining setters run, and setListAdapter comes last so
        // the list gets a fully configured adapter.
        activity.contactListAdapter.pauseRefresh();
        activity.contactListAdapter.setPickerBuilder(activity.pickerBuilder);
        activity.contactListAdapter.setChatMaps(activity.preselectedUris, activity.selectedContacts);
        activity.contactListAdapter.setNaOptions(activity.showAllContacts, activity.filterFlags, true);
        activity.contactListAdapter.setInChatLabel(activity.preselectedMessage);
        activity.setListAdapter(activity.contactListAdapter);
    }
}
