/*
 * Relaunches DialerInCallActivity through launchCallWithAlarm, passing the video call's activity
 * and true; the activity is held strongly.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.beam.DialerInCallActivity;

class DialerReturnTask extends com.meldevo.utils.SafeRunnable
{
    final VideoCallActivity videoCall;

    DialerReturnTask(VideoCallActivity videoCall)
    {
        this.videoCall = videoCall;
    }

    public void doRun()
    {
        DialerInCallActivity.launchCallWithAlarm(this.videoCall.activity, true);
    }
}
