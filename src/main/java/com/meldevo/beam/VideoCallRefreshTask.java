/*
 * Posted task that updates the visibility of the switch-call control on the fullscreen video
 * activity when it runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VideoCallRefreshTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;

    VideoCallRefreshTask(VideoCallFullscreenActivity videocallfullscreenactivity) {
        super();
        activity = videocallfullscreenactivity;
    }

    @Override
    public void doRun() {
        activity.updateSwitchCallVisibility();
    }
}
