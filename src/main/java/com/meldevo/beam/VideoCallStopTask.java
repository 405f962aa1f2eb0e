/*
 * Posted task that only calls refreshState on the fullscreen video activity it holds.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VideoCallStopTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;

    VideoCallStopTask(VideoCallFullscreenActivity videocallfullscreenactivity) {
        super();
        activity = videocallfullscreenactivity;
    }

    @Override
    public void doRun() {
        activity.refreshState();
    }
}
