/*
 * Refreshes the fullscreen activity's state and then its codec icon; it does not finish the
 * activity.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VideoCallStopAndFinishTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;

    VideoCallStopAndFinishTask(VideoCallFullscreenActivity videocallfullscreenactivity) {
        super();
        activity = videocallfullscreenactivity;
    }

    @Override
    public void doRun() {
        activity.refreshState();
        activity.updateCodecIcon();
    }
}
