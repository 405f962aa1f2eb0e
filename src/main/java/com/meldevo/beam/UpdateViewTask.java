/*
 * Job that refreshes the location shown by LocationPublishV2Activity when run.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class UpdateViewTask extends SafeRunnable {
    final LocationPublishV2Activity activity;

    UpdateViewTask(LocationPublishV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        this.activity.refreshLocation();
    }
}
