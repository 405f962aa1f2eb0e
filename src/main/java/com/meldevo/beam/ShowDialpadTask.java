/*
 * Calls the video call screen's showForwardProgress when the task runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ShowDialpadTask extends SafeRunnable {
    final VideoCallActivity activity;
    ShowDialpadTask(VideoCallActivity activity) {
      this.activity = activity;
    }
    
    @Override
    public void doRun() {
      activity.showForwardProgress();
    }
};
