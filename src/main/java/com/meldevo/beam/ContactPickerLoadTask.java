/*
 * Runs loadContent on the calling thread, then posts ContactPickerLoadDoneTask to the activity's
 * handler to display what was loaded.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ContactPickerLoadTask extends SafeRunnable {
    final GenericContactPickerActivity activity;

    ContactPickerLoadTask(GenericContactPickerActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        activity.loadContent();
        activity.handler.post(new ContactPickerLoadDoneTask(this));
    }
}
