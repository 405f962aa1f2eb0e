/*
 * Runs initUnholdSession and then refreshState on the fullscreen activity, so the refresh reflects
 * the session after it is reinitialised.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VideoCallResetTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;

    VideoCallResetTask(VideoCallFullscreenActivity videocallfullscreenactivity) {
        super();
        activity = videocallfullscreenactivity;
    }

    @Override
    public void doRun() {
        activity.initUnholdSession();
        activity.refreshState();
    }
}
