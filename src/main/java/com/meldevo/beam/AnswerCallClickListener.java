/*
 * Handles the answer button of the second-call dialog during a video call. The dialog is closed,
 * the background call is kept, and the new call is answered as video or as voice.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.VoiceCallHandler;

import oblafen.mmtel.MMtelSession;

class AnswerCallClickListener implements View.OnClickListener  {
  final VideoCallActivity activity;
  final MMtelSession session;
  final Contact contact;
  
  AnswerCallClickListener(VideoCallActivity activity, MMtelSession session, Contact contact) {
    this.activity = activity;
    this.session = session;
    this.contact = contact;
  }
  
  @Override
  public void onClick(View v) {
    activity.dismissSecondaryCallDialog();
    activity.terminateBackgroundCall = false;
    // Video calls are accepted inside this activity. Any other call is answered through the call
    // manager and handed to the dialer's in-call screen.
    if (VoiceCallHandler.getInstance().isVideoCall(session)) {
      activity.acceptIncomingCall(session, contact);
    }
    else {
      VoiceCallHandler.getCallManager().answerCall(false, false);
      DialerInCallActivity.launchCall(activity);

    }
  }
}
