/*
 * Posted task that finishes the VideoPlayerActivity it holds strongly.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VideoPlayerFinishTask extends SafeRunnable {
    final VideoPlayerActivity activity;

    VideoPlayerFinishTask(VideoPlayerActivity videoplayeractivity) {
        super();
        activity = videoplayeractivity;
    }

    @Override
    public void doRun() {
        activity.finish();
    }
}
