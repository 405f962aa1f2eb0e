package com.meldevo.beam;

import android.os.Parcelable;
import android.widget.ListView;

import com.meldevo.ContactEntry;
import com.meldevo.utils.SafeRunnable;

import java.util.List;

/**
 * Refills ContactPickerFragment2's adapter from contactList and reapplies the builder, selection,
 * filter and self entry, keeping the list's scroll position.
 */
class ListStateRestoreTask extends SafeRunnable {

    final ContactPickerFragment2 fragment;

    ListStateRestoreTask(ContactPickerFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        ListView listView = fragment.getListView();
        // The state is saved before the adapter is cleared and restored only after the adapter is
        // set again, so the scroll position survives the refill.
        Parcelable state = listView.onSaveInstanceState();
        fragment.adapter.clear();
        // contactList must hold only ContactEntry objects, or this cast makes the loop throw
        // ClassCastException.
        for (ContactEntry contactEntry : (List<ContactEntry>) fragment.contactList) {
            fragment.adapter.add(contactEntry);
        }

        fragment.adapter.setPickerBuilder(fragment.builder);
        fragment.adapter.setSelection(fragment.preselectedUris, fragment.selectedEntries);
        fragment.adapter.setFilter(fragment.includeAll, fragment.serviceFilter, false);
        if (fragment.builder.showSelf) {
            fragment.adapter.setSelfContact(fragment.selfEntry);
        }
        fragment.setListAdapter(fragment.adapter);
        listView.onRestoreInstanceState(state);
    }

}
