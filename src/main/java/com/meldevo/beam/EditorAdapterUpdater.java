/*
 * UI-thread step after EditorLoadTask has loaded contacts. It hides the progress bar, shows the
 * list's empty view, and builds a new ContactListRowAdapter over contacts and contactIdMap on each
 * run.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.views.ContactListRowAdapter;
import com.meldevo.utils.SafeRunnable;

class EditorAdapterUpdater extends SafeRunnable {
    final EditorLoadTask task;

    EditorAdapterUpdater(EditorLoadTask task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        task.activity.progressBar.setVisibility(View.GONE);
        // The list must already have an empty view set, or this call throws NullPointerException.
        task.activity.getListView().getEmptyView().setVisibility(View.VISIBLE);

        task.activity.adapter = new ContactListRowAdapter(task.activity, R.layout.contact_picker_row, task.activity.contacts, task.activity.contactIdMap);
        task.activity.adapter.setPickerBuilder(task.activity.pickerBuilder);
        task.activity.adapter.setChatMaps(task.activity.uidMap, task.activity.selectedContacts);
        task.activity.setListAdapter(task.activity.adapter);
    }
}
