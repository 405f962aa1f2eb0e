/*
 * Dialog button listener that accepts the waiting voice invitation and opens the dialer in-call
 * screen.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.VoiceCallHandler;

class HangUpClickListener implements android.content.DialogInterface.OnClickListener {
    final VideoCallFullscreenActivity activity;

    HangUpClickListener(VideoCallFullscreenActivity videocallfullscreenactivity) {
        activity = videocallfullscreenactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.dismissSecondaryDialog();
        // This is cleared before the dialer launches, so any pause handling that reads
        // autoHoldOnPause sees false when the activity is left.
        activity.autoHoldOnPause = false;
        VoiceCallHandler.getInstance().acceptInvitation(true);
        DialerInCallActivity.launchCallWithAlarm(activity, false);
    }
}
