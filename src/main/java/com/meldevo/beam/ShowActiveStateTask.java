/*
 * Continues the pending call step once the video call screen is active.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ShowActiveStateTask extends SafeRunnable {
  final VideoCallActivity activity;
  
  ShowActiveStateTask(VideoCallActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    // Only the first flag that is set acts, checked in this order. A pending create is finalized
    // rather than restarted, and addLocalVideoPending is not checked here.
    if (activity.createPending) {
      activity.finalizeCreateSession();
    }
    else if (activity.acceptSessionRequested) {
      activity.acceptSession();
    }
    else if (activity.offerVideoRequested) {
      activity.offerVideo();
    }
    else if (activity.acceptVideoRequested) {
      activity.acceptVideo();
    }
    else if (activity.unholdRequested) {
      activity.unholdSession();
    }
  }
}
