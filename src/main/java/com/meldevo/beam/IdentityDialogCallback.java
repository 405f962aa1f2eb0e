/*
 * Receives the outcome of the identity picker for the video call screen. A chosen identity becomes
 * the local URI and starts session setup, while cancelling closes the screen.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.views.BeamDialog.ShowSelectIdentityDialog;
import com.meldevo.utils.Log;

class IdentityDialogCallback extends ShowSelectIdentityDialog {
  final VideoCallActivity activity;
  IdentityDialogCallback(VideoCallActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }

  @Override
  public void onIdentitySelected(String uri) {
    Log.logDebug("VideoCallActivity: onIdentityAvailable: identity=", uri);
    // Assigned before initCreateSession, so the chosen identity is in place when setup runs.
    activity.localUri = uri;
    activity.initCreateSession();
  }
  
  @Override
  public void onIdentityCancelled() {
    Log.logDebug("VideoCallActivity: onDialogDismissed");
    activity.finish();
  }
}
