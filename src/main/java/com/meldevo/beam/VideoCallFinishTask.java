/*
 * Public posted task that finishes the VideoCallFullscreenActivity it holds strongly, with no
 * other cleanup of its own.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

public class VideoCallFinishTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;

    public VideoCallFinishTask(VideoCallFullscreenActivity videocallfullscreenactivity) {
        super();
        activity = videocallfullscreenactivity;
    }

    @Override
    public void doRun() {
        activity.finish();
    }
}
