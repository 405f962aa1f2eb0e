/*
 * Resumes whichever call step the video call screen left pending.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ResumeCallStateTask extends SafeRunnable {
  final VideoCallActivity activity;
  
  ResumeCallStateTask(VideoCallActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    // The flags are checked in a fixed priority and only the first one that is set runs. For
    // example, with both createSessionRequested and offerVideoRequested set, only createSession is
    // called.
    if (activity.createSessionRequested) {
      activity.createSession();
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
    else if (activity.addLocalVideoPending) {
      activity.offerToAddLocalVideo();
    }
  }
}
