/*
 * Dialog button listener that answers an incoming secondary call. A video session goes with its
 * contact to the fullscreen activity's acceptSecondaryCall; any other session is answered through
 * the call manager and handed to the dialer in-call screen.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.VoiceCallHandler;

import oblafen.mmtel.MMtelSession;

class SessionAnswerClickListener implements android.content.DialogInterface.OnClickListener {
    final VideoCallFullscreenActivity activity;
    final MMtelSession session;
    final Contact contact;

    SessionAnswerClickListener(VideoCallFullscreenActivity activity, MMtelSession session, Contact contact) {
        this.activity = activity;
        this.session = session;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissSecondaryDialog();
        // This is cleared on both paths, before the session type is checked.
        activity.terminateBackgroundCall = false;
        if (VoiceCallHandler.getInstance().isVideoCall(session))
        {
            activity.acceptSecondaryCall(session, contact);
        } else
        {
            VoiceCallHandler.getCallManager().answerCall(false, false);
            DialerInCallActivity.launchCallWithAlarm(activity, false);
        }
    }
}
