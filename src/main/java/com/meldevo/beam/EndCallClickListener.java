/*
 * A button in the second-call dialog that closes the dialog and then declines the waiting
 * invitation through the voice call handler.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.VoiceCallHandler;

class EndCallClickListener implements View.OnClickListener {
  final VideoCallActivity activity;
  EndCallClickListener(VideoCallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    activity.dismissSecondaryCallDialog();
    VoiceCallHandler.getInstance().declineInvitation();
  }
}
