/*
 * Finishes a group chat picker load after GroupChatLoadTask has run loadContent: it hides the
 * loading spinner, sets the empty-list text and installs a new ContactListRowAdapter over contacts
 * and pendingSelections.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.views.ContactListRowAdapter;
import com.meldevo.utils.SafeRunnable;

class GroupChatLoadDoneTask extends SafeRunnable {
    final GroupChatLoadTask task;

    GroupChatLoadDoneTask(GroupChatLoadTask task) {
        this.task = task;
    }

    public void doRun() {
        // GONE rather than INVISIBLE, so the progress bar no longer takes layout space.
        task.activity.findViewById(R.id.progressbar_loading).setVisibility(View.GONE);
        TextView emptyView = (TextView) task.activity.getListView().getEmptyView();
        String caption = task.activity.getResources().getString(R.string.app_name);
        String s = task.activity.getResources().getString(R.string.contact_picker_empty, caption);
        emptyView.setText(s);
        // Unlike the generic picker, the empty view is not made visible here, and capsEnabled
        // rather than showAllContacts feeds setNaOptions.
        task.activity.contactRowAdapter = new ContactListRowAdapter(task.activity, R.layout.contact_picker_row,
                task.activity.contacts, task.activity.pendingSelections);
        task.activity.contactRowAdapter.pauseRefresh();
        task.activity.contactRowAdapter.setPickerBuilder(task.activity.pickerBuilder);
        task.activity.contactRowAdapter.setChatMaps(task.activity.preselectedUris, task.activity.selectedBuddies);
        task.activity.contactRowAdapter.setNaOptions(task.activity.capsEnabled, task.activity.filterFlags, true);
        task.activity.contactRowAdapter.setInChatLabel(task.activity.preselectedMessage);
        task.activity.setListAdapter(task.activity.contactRowAdapter);
    }
}
