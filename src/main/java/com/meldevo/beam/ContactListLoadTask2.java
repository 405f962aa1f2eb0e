/*
 * Loads ContactPickerFragment2's content and side index, then builds a ContactPickerAdapter over
 * its contactList with the builder, selection, filter and self entry. Exceptions are printed, and
 * the finally block schedules the adapter hand-off on the UI handler even when loading threw.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class ContactListLoadTask2 extends SafeRunnable {

    final ContactPickerFragment2 fragment;

    ContactListLoadTask2(ContactPickerFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        try {
            this.fragment.loadContent();
            this.fragment.buildSideIndex();
            if (fragment.builder.rowMode == 4) {
            }

            if (this.fragment.contactList != null) {
                // List type 8 keeps duplicate numbers; every other list type has them removed
                // before the adapter is built.
                if (this.fragment.builder.listType != 8) {
                    this.fragment.contactList = this.fragment.removeDuplicateNumbers(this.fragment.contactList);
                }

                this.fragment.adapter = new ContactPickerAdapter(fragment.getActivity(), R.layout.contact_picker_row, this.fragment.contactList, fragment.sectionTitles,
                        fragment.sectionEntries, fragment.pendingUris);
                fragment.adapter.setPickerBuilder(fragment.builder);
                fragment.adapter.setSelection(fragment.preselectedUris, fragment.selectedEntries);
                fragment.adapter.setFilter(fragment.includeAll, fragment.serviceFilter, false);
                if (fragment.builder.showSelf) {
                    this.fragment.adapter.setSelfContact(fragment.selfEntry);
                }


            }

            this.fragment.searchBox.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // While the fragment is still loading and its list is hidden, ListShowTask reveals the
            // list after one second. Otherwise ListAdapterTask attaches the adapter at once.
            if ((fragment.getListView().getVisibility() != View.VISIBLE) && fragment.loading) {
                fragment.uiHandler.postDelayed(new ListShowTask(ContactListLoadTask2.this), 1000);
            } else {
                fragment.uiHandler.post(new ListAdapterTask(ContactListLoadTask2.this));
            }

        }
    }

}
