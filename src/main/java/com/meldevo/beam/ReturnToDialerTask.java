/*
 * Posted task that opens the dialer in-call screen from the fullscreen video activity, passing
 * false as the flag to launchCallWithAlarm.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ReturnToDialerTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;

    ReturnToDialerTask(VideoCallFullscreenActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void doRun() {
        DialerInCallActivity.launchCallWithAlarm(activity, false);
    }
}
