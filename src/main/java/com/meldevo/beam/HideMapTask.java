/*
 * Hides the activity's progress dialog, and does nothing while that field is null, so it can run
 * before a dialog exists.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class HideMapTask extends SafeRunnable {
    final MyLocationActivity activity;

    HideMapTask(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.hide();
        }
    }
}
