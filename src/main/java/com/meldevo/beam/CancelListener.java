/*
 * Runs when the second-call dialog is cancelled, for example with the back key. The dialog is
 * closed and the incoming invitation is declined.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.VoiceCallHandler;

class CancelListener implements DialogInterface.OnCancelListener{
  final VideoCallActivity activity;
  CancelListener(VideoCallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    activity.dismissSecondaryCallDialog();
    VoiceCallHandler.getInstance().declineInvitation();
  }
}
