/*
 * Applies a layout change to the fullscreen video activity by mode. Mode 0 calls
 * removeVideo(false); mode 2 hides the mini incoming view and refreshes the video and pending
 * views with false flags; any other mode does nothing.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class VideoCallLayoutTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;
    final int mode;

    VideoCallLayoutTask(VideoCallFullscreenActivity videocallfullscreenactivity, int mode) {
        super();
        activity = videocallfullscreenactivity;
        this.mode = mode;
    }

    @Override
    public void doRun() {
        if (mode == 0)
        {
            activity.removeVideo(false);
        } else
        if (mode == 2)
        {
            activity.videoInMiniView.setVisibility(View.GONE);
            activity.updateVideoViews(false, false);
            activity.refreshPendingViews(false, false);
        }
    }
}
