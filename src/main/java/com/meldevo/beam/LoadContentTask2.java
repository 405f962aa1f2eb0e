/*
 * Runs ContactPickerFragment.loadContent, then posts ContactListAdapterTask to the fragment's
 * handler, so the adapter is built only after loading finishes.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class LoadContentTask2 extends SafeRunnable {

    final ContactPickerFragment fragment;

    LoadContentTask2(ContactPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        this.fragment.loadContent();
        fragment.handler.post(new ContactListAdapterTask(LoadContentTask2.this));
    }

}
