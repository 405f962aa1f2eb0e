/*
 * Posted task whose run only calls refreshState on the fullscreen video activity it holds.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VideoCallReleaseTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;

    VideoCallReleaseTask(VideoCallFullscreenActivity videocallfullscreenactivity) {
        super();
        activity = videocallfullscreenactivity;
    }

    @Override
    public void doRun() {
        activity.refreshState();
    }
}
