/*
 * Refreshes the video call screen's state and then its codec icon when the task runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RefreshCallUiTask extends SafeRunnable {
    final VideoCallActivity activity;
    RefreshCallUiTask(VideoCallActivity activity) {
      this.activity = activity;
    }

    @Override
    public void doRun() {
      // Refresh UI
      activity.refreshState();
      activity.refreshCodecIcon();
    }
  }
