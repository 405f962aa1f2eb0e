/*
 * Compresses an avatar bitmap to PNG and passes the bytes to the app profile's saveAvatar;
 * ProfileVcardFragment.saveAvatar runs it on a new thread, so compression stays off the UI thread.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.SafeRunnable;

import java.io.ByteArrayOutputStream;

class AvatarUploadTask4 extends SafeRunnable {

  final ProfileVcardFragment fragment;
  final Bitmap bitmap;

  AvatarUploadTask4(ProfileVcardFragment fragment, Bitmap bitmap) {
    this.fragment = fragment;
    this.bitmap = bitmap;
  }

  /** Compress, save into store */
  @Override public void doRun() {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // PNG is lossless, so Android ignores the quality value 90 here.
    bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
    BeamApp.getInstance().getProfile().saveAvatar(stream.toByteArray());
  }
}
