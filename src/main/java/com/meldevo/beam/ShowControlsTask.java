/*
 * Adjusts the video call views by mode. Mode 0 removes video with the flags false, true. Mode 2
 * hides the mini view and refreshes the video and pending views. Other modes do nothing.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class ShowControlsTask extends SafeRunnable {
  final VideoCallActivity activity;
  final int mode;
  
  ShowControlsTask(VideoCallActivity activity, int mode) {
    this.activity = activity;
    this.mode = mode;
  }

  @Override
  public void doRun() {
    if (mode == 0) {
      activity.removeVideo(false, true);
    }
    else if (mode==2) {
      activity.videoInMiniView.setVisibility(View.GONE);
      activity.refreshVideoViews(false, false);
      activity.refreshPendingViews(false, false);
    }
  }
}
