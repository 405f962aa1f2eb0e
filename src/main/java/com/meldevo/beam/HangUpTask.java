/*
 * Shows the video call screen's share-video dialog when the task runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class HangUpTask extends SafeRunnable {
    final VideoCallActivity activity;
    
    HangUpTask(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
      activity.showShareVideoDialog();
    }
  }
