/*
 * The resume button of the second-call dialog. It closes the dialog, marks the video session
 * inactive, accepts the waiting invitation and opens the dialer's in-call screen.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.VoiceCallHandler;

class ResumeClickListener implements View.OnClickListener {
  final VideoCallActivity activity;
  ResumeClickListener(VideoCallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    activity.dismissSecondaryCallDialog();
    activity.sessionActive = false;
    VoiceCallHandler.getInstance().acceptInvitation(true);
    DialerInCallActivity.launchCall(activity);
  }
}
