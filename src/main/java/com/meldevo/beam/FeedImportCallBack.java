package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookCallback;
import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.portal.controllers.UIController;

/**
 * Call Back for importing the feed from Facebook.  It fires the code to import the tagline.
 *
 */
class FeedImportCallBack extends FaceBookCallback {
  final ProfileActivity activity;

  public FeedImportCallBack(ProfileActivity activity, FaceBookContent content) {
    super(content);
    this.activity = activity;
  }

  /**
   * Notifies the UI of a failure to import the tagline with a UI controller postMessage.
   */
  @Override
  public void onError(String error) {
    // Progress is closed first. The error text has "photo" filled into the format slot of the
    // shared failure string.
    activity.dismissProgress();
    String errorMsg = String.format(
        activity.getString(R.string.filetransfer_share_profile_failed_from_fb), "photo");
    UIController.postMessage(activity, activity.getString(R.string.dialog_error), errorMsg, true);
  }

  /**
   * There is a tagline.  Launch the applier on the ui thread.
   */
  @Override
  public void onSuccess(Bundle values) {
    // The content is read here and handed to the applier, so the edit field is only touched on the
    // UI thread.
    FaceBookContent content = values.getParcelable("com.meldevo.facebookapi.EXTRA");
    // Run apply on the UI thread to update the tagline.
    activity.runOnUiThread(new TaglineApplier(this, content));
  }
}
