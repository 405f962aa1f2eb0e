/*
 * Runs on ContactPickerFragment's handler after LoadContentTask2 has filled the fragment's
 * contacts. It hides the progress bar and builds a ContactListRowAdapter over contacts and
 * matchedContacts. It gives the adapter the builder, the excluded and selected maps, the self flag
 * and the filter flags, then attaches it to the list.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.views.ContactListRowAdapter;
import com.meldevo.utils.SafeRunnable;

class ContactListAdapterTask extends SafeRunnable {

    final LoadContentTask2 task;

    ContactListAdapterTask(LoadContentTask2 task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        this.task.fragment.progressBar.setVisibility(View.GONE);
        TextView emptyView = (TextView) this.task.fragment.getView().findViewById(android.R.id.empty);
        ListView listView = (ListView) task.fragment.getView().findViewById(android.R.id.list);
        task.fragment.adapter = new ContactListRowAdapter(task.fragment.getActivity(), R.layout.contact_picker_row, task.fragment.contacts,
                task.fragment.matchedContacts);
        task.fragment.adapter.setPickerBuilder(task.fragment.builder);
        task.fragment.adapter.setChatMaps(task.fragment.excludedContacts, task.fragment.selectedContacts);
        task.fragment.adapter.setNaOptions(task.fragment.showSelfEntry, task.fragment.filterFlags, false);
        if (task.fragment.builder.showSelf) {
            task.fragment.adapter.setSelfContact(task.fragment.selfEntry);
        }
        listView.setAdapter(task.fragment.adapter);
        // The empty-text view shows only when contacts is empty. A self entry inserted by
        // loadContent counts toward this size, so with showSelf the message never appears.
        emptyView.setVisibility(task.fragment.contacts.size() > 0 ? View.GONE : View.VISIBLE);

    }


}
