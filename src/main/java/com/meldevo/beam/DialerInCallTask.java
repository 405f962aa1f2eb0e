/*
 * Opens the dialer's in-call screen from the video call activity when the task runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class DialerInCallTask extends SafeRunnable {
    final VideoCallActivity activity;
    
    DialerInCallTask(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
      DialerInCallActivity.launchCall(activity);
    }
  }
