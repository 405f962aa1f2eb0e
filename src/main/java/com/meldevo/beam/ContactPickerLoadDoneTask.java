/*
 * Finishes a contact picker load after ContactPickerLoadTask has filled the activity's contacts:
 * it sets and shows the empty-list text, then builds a ContactListRowAdapter over contacts and
 * pickedContacts and installs it as the list adapter.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.views.ContactListRowAdapter;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ContactPickerLoadDoneTask extends SafeRunnable {
    final ContactPickerLoadTask task;

    ContactPickerLoadDoneTask(ContactPickerLoadTask task) {
        this.task = task;
    }

    public void doRun() {
        // The list's empty view has to be a TextView or this cast throws; its text inserts the app
        // name into contact_picker_empty.
        TextView emptyView = (TextView) task.activity.getListView().getEmptyView();
        String caption = task.activity.getResources().getString(R.string.app_name);
        emptyView.setText(task.activity.getResources().getString(R.string.contact_picker_empty, caption));
        emptyView.setVisibility(View.VISIBLE);
        Log.log("ContactPickerActivity: loadcontent done: size=", task.activity.contacts.size());
        task.activity.contactListAdapter = new ContactListRowAdapter(task.activity, R.layout.contact_picker_row,
                                                                     task.activity.contacts, task.activity.pickedContacts);
        // Refresh is paused before the builder, chat maps, filter options and label are set, and
        // the adapter reaches the list only afterwards.
        task.activity.contactListAdapter.pauseRefresh();
        task.activity.contactListAdapter.setPickerBuilder(task.activity.pickerBuilder);
        task.activity.contactListAdapter.setChatMaps(task.activity.preselectedUris, task.activity.selectedContacts);
        task.activity.contactListAdapter.setNaOptions(task.activity.showAllContacts, task.activity.filterFlags, true);
        task.activity.contactListAdapter.setInChatLabel(task.activity.preselectedMessage);
        task.activity.setListAdapter(task.activity.contactListAdapter);
    }
}
