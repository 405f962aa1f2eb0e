/*
 * Calls refreshState on the video call screen whenever the task runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class UpdateViewsTask extends SafeRunnable {
  final VideoCallActivity activity;
  UpdateViewsTask(VideoCallActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    activity.refreshState();
  }
};
