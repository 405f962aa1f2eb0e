/*
 * Runs a network-issue check with the argument true on the video call screen, printing any
 * Throwable instead of letting it escape.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ShowDebugStatsTask extends SafeRunnable {
  final VideoCallActivity activity;
  ShowDebugStatsTask(VideoCallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void doRun() {
    try {
      activity.checkNetworkIssue(true);
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
