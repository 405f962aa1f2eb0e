package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Launches the in-call dialer screen from the fullscreen activity, passing false.
 */
class ReturnToDialerTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;

    ReturnToDialerTask(VideoCallFullscreenActivity videocallfullscreenactivity) {
        super();
        activity = videocallfullscreenactivity;
    }

    @Override
    public void doRun() {
        DialerInCallActivity.launchCallWithAlarm(activity, false);
    }
}
