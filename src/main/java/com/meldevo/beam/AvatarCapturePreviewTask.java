/*
 * Runs on the capture screen after a capture and reads the activity's capturedBitmap. A null
 * bitmap shows an error. Otherwise the screen switches into review mode with the picture shown.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

/**
 * Shows the captured picture as a preview, or an error if the capture failed.
 */
class AvatarCapturePreviewTask extends SafeRunnable {

  final ProfileAvatarCaptureActivity activity;

  AvatarCapturePreviewTask(ProfileAvatarCaptureActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    // if capture error
    if (activity.capturedBitmap == null) {
      UIController.showMessage(activity.getString(R.string.dialog_error),
          activity.getString(R.string.avatar_capture_error));
    } else {
      // Review mode shows the snap-again button and its separator, and turns the take-photo button
      // into an enabled "use as avatar" button.
      activity.snapAgainButton.setVisibility(View.VISIBLE);
      activity.buttonSeparator.setVisibility(View.VISIBLE);
      activity.takePhotoButton.setText(activity.getString(R.string.avatar_capture_use_as_avatar));
      activity.takePhotoButton.setEnabled(true);
      activity.previewImage.setImageBitmap(activity.capturedBitmap);
      activity.previewImage.setVisibility(View.VISIBLE);
    }
  }
}
