package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookCallback;
import com.meldevo.facebook.tool.FaceBookContent;

/**
 * Facebook callback that moves the publish flow on, whether the request succeeded or failed.
 *
 */
class ProfileErrorCallBack extends FaceBookCallback {
  final ProfileActivity activity;

  /**
   * Success and failure both advance the publish flow to step 2, so a failed request never stops
   * the sequence.
   */
  ProfileErrorCallBack(ProfileActivity activity, FaceBookContent content) {
    super(content);
    this.activity = activity;
  }

  @Override
  public void onSuccess(Bundle values) {
    activity.publishStep(2);
  }

  @Override
  public void onError(String path) {
    activity.publishStep(2);
  }
}
