/*
 * Runs on the UI thread to show a freshly loaded group's members. The first time, it builds a
 * ContactsAdapter and attaches it to the ListView. Later runs refill the existing adapter. The
 * activity's scheduleReload and refreshGroupAsync hooks are called before and after the update.
 */
package com.meldevo.beam;

import android.util.DisplayMetrics;

import com.meldevo.beam.views.ContactsAdapter;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ItemRecord;

class ContactAdapterUpdater implements Runnable {
    final ContactListLoadTask task;
    final ItemRecord group;
    final DisplayMetrics metrics;

    ContactAdapterUpdater(ContactListLoadTask task, ItemRecord group, DisplayMetrics metrics) {
        this.task = task;
        this.group = group;
        this.metrics = metrics;
    }

    @Override
    public void run() {
        task.activity.scheduleReload();

        // A null adapter means none is attached yet; otherwise clear plus add replaces every row,
        // and notifyDataSetChanged makes the list redraw them.
        if (task.activity.adapter == null) {
            task.activity.adapter = new ContactsAdapter(task.activity, R.layout.contacts_row, group.items, metrics.widthPixels, task.activity.pendingUids, task.activity.uidMap);
            task.activity.getListView().setAdapter(task.activity.adapter);
        } else {
            task.activity.adapter.clear();
            for (Object item : group.items) {
                Contact contact = (Contact) item;
                task.activity.adapter.add(contact);
            }
            task.activity.adapter.notifyDataSetChanged();
        }

        task.activity.refreshGroupAsync();
    }
}
