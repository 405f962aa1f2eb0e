/*
 * Takes the video call screen out of its mini view according to the mode. Mode 3 removes video
 * with the flags false, true. Mode 2 moves the incoming video to the main view.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.utils.SafeRunnable;

import oblafen.callsetup.OrientationListener;

class SuspendCallTask extends SafeRunnable {
  final VideoCallActivity activity;
  final int mode;
  
  SuspendCallTask(VideoCallActivity activity, int mode) {
    this.activity = activity;
    this.mode = mode;
  }

  @Override
  public void doRun() {
    if (mode == 3) {
      activity.removeVideo(false, true);
    }
    else if (mode==2) {
      // The mini view is suspended first so that its orientation listener can be handed to the
      // main incoming view, which resumes with it. After that, the outgoing view is hidden and a
      // toast is shown.
      OrientationListener orientationListener = activity.videoInMiniView.suspend();
      activity.videoInMiniView.setVisibility(View.GONE);
      activity.videoInView.resume(orientationListener);
      activity.videoOutView.setVisibility(View.GONE);
      activity.refreshVideoViews(false, true);
      activity.refreshPendingViews(false, false);
      BeamDialog.showFullscreenRemovedToast(activity, activity.remoteContact);
    }
  }
}
