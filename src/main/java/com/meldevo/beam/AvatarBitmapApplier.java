/*
 * Hands a bitmap decoded from a Facebook import to the profile activity of the callback that
 * created it, so the avatar is published on the UI thread.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

/**
 * Publishes the avatar picture imported from Facebook.
 *
 */
class AvatarBitmapApplier extends com.meldevo.utils.SafeRunnable {
  final AvatarImportCallBack parent;
  final Bitmap bitmap;

  AvatarBitmapApplier(AvatarImportCallBack parent, Bitmap bitmap) {
    this.parent = parent;
    this.bitmap = bitmap;
  }

  @Override
  public void doRun() {
    parent.activity.publishAvatar(bitmap);
  }
}
