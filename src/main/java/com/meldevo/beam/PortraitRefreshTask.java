/*
 * When run, refreshes the call state of the portrait activity's video controller, which must be
 * non-null by then.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class PortraitRefreshTask extends SafeRunnable {
    final VideoSharePortraitActivity activity;


    PortraitRefreshTask(VideoSharePortraitActivity activity) {
        this.activity = activity;
    }


    @Override
    public void doRun() {
        activity.videoController.refreshCallState();
    }
}
