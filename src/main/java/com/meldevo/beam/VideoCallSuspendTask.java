/*
 * Changes the fullscreen activity's video layout by mode. Mode 3 removes the video; mode 2 moves
 * the incoming stream from the mini view into the main incoming view, hides the outgoing view and
 * shows BeamDialog's fullscreen-removed toast for the contact. Other modes do nothing.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.utils.SafeRunnable;

import oblafen.callsetup.VideoInput;

class VideoCallSuspendTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;
    final int mode;

    VideoCallSuspendTask(VideoCallFullscreenActivity videocallfullscreenactivity, int mode) {
        super();
        activity = videocallfullscreenactivity;
        this.mode = mode;
    }

    @Override
    public void doRun() {
        if (mode == 3)
        {
            activity.removeVideo(false);
        } else
        if (mode == 2)
        {
            // The VideoInput returned by suspend is passed straight to resume, so the same input
            // object carries on in the large view.
            VideoInput videoin = activity.videoInMiniView.suspend();
            activity.videoInMiniView.setVisibility(View.GONE);
            activity.videoInView.resume(videoin);
            activity.videoOutView.setVisibility(View.GONE);
            activity.updateVideoViews(false, true);
            activity.refreshPendingViews(false, false);
            BeamDialog.showFullscreenRemovedToast(activity, activity.contact);
        }
    }
}
