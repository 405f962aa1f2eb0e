/*
 * Bridges capture events to the avatar capture screen. A successful capture returns the user's
 * avatar URL to the caller and closes the screen. A failure posts an error dialog. Progress events
 * show or hide the screen's progress dialog.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;

import com.meldevo.emoji.capture.CaptureCallback;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

class AvatarCaptureListener implements CaptureCallback {

  final ProfileAvatarCaptureActivity activity;

  AvatarCaptureListener(ProfileAvatarCaptureActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCaptured() {
    // The URL is read from the buddy-list service's own entry after the capture, not from the
    // capture itself, so it is whatever that entry holds at this moment.
    String avatarURL = OblafenController.getInstance().getBuddyListService().getMyself().avatarURL;
    Intent data = new Intent();
    // The caller reads the URL back under the key "EXTRA_PHOTO_URL", and this result must be set
    // before finish() for the caller to receive it.
    data.putExtra("EXTRA_PHOTO_URL", avatarURL);
    activity.setResult(Activity.RESULT_OK, data);
    activity.finish();

  }

  @Override
  public void onCaptureFailed() {
    String msg = activity.getString(R.string.avatar_capture_error);
    UIController.postMessage(activity, activity.getString(R.string.dialog_error), msg, true);
  }

  @Override
  public void onProgress(int msgId) {
    activity.showProgress(msgId);
  }

  @Override
  public void onProgressDone() {
    activity.dismissProgress();
  }
}
