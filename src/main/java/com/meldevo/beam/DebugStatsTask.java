/*
 * Either shows the current session's debug statistics in the fps label or hides the label. With no
 * current session the label shows an empty string.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class DebugStatsTask extends SafeRunnable {
  final VideoCallActivity activity;
  final boolean visible;
  
  DebugStatsTask(VideoCallActivity activity, boolean visible) {
    this.activity = activity;
    this.visible = visible;
  }

  @Override
  public void doRun() {
    if (visible) {
      String debugStats = activity.currentSession == null ? 
          "": activity.currentSession.getDebugStats();
          activity.fpsText.setText(debugStats);
      activity.fpsText.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE, rather than GONE, keeps the label's space in the layout.
      activity.fpsText.setVisibility(View.INVISIBLE);
    }
  }

}
