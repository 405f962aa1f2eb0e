/*
 * Dialog button listener that closes the activity's secondary dialog and then declines the pending
 * invitation through the shared VoiceCallHandler instance; it ignores the index of the clicked
 * button.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.VoiceCallHandler;

class EndSessionClickListener implements android.content.DialogInterface.OnClickListener {
    final VideoCallFullscreenActivity activity;

    EndSessionClickListener(VideoCallFullscreenActivity videocallfullscreenactivity) {
        activity = videocallfullscreenactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which) {
        activity.dismissSecondaryDialog();
        VoiceCallHandler.getInstance().declineInvitation();
    }
}
