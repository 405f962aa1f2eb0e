/*
 * Posted task that finishes the floating background video activity it was built with, holding that
 * activity strongly rather than through a weak reference.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class FinishFloatingBackgroundTask extends SafeRunnable {
    final VideoCallFloatingBackgroundActivity activity;

    FinishFloatingBackgroundTask(VideoCallFloatingBackgroundActivity videocallfloatingbackgroundactivity) {
        super();
        activity = videocallfloatingbackgroundactivity;
    }

    @Override
    public void doRun() {
        activity.finish();
    }
}
