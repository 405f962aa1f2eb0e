package com.meldevo.beam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookCallback;
import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.portal.controllers.UIController;

/**
 * Call back to import the avatar picture from Facebook.
 *
 */
class AvatarImportCallBack extends FaceBookCallback {
  final ProfileActivity activity;
  private final ProfileActivity uiActivity;

  public AvatarImportCallBack(ProfileActivity activity, FaceBookContent content, ProfileActivity uiActivity) {
    super(content);
    this.activity = activity;
    this.uiActivity = uiActivity;
  }

  /**
   * Notifies the UI of a failure with a UI controller showMessage
   */
  @Override
  public void onError(String path) {
    // A failure only shows a message; the avatar on screen stays unchanged.
    UIController.showMessage(activity.getString(R.string.dialog_error),
        activity.getString(R.string.profile_publish_failed));
  }

  /**
   * FB API Callback. Decodes the received picture and applies it on the UI thread.
   */
  @Override
  public void onSuccess(Bundle values) {
    // The picture is decoded on the callback thread. decodeByteArray returns null for bytes it
    // cannot decode, and that null is passed on as is. Only the view update goes to the UI thread.
    FaceBookContent content = values.getParcelable("com.meldevo.facebookapi.EXTRA");
    // Create Bitmap from the FB response.
    final Bitmap bitmap = BitmapFactory.decodeByteArray(content.imageData, 0, content.imageData.length);
    // Run apply on the UI Thread to update the picture.
    uiActivity.runOnUiThread(new AvatarBitmapApplier(this, bitmap));
  }
}
