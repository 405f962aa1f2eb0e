package com.meldevo.beam;

import android.graphics.Bitmap;
import android.os.Handler;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import java.io.ByteArrayOutputStream;

import oblafen.OblafenException;
import oblafen.avatar.AvatarService;

/* Saves the avatar locally and, when enabled, posts it to the server. */
class AvatarUploadTask implements Runnable {

  final ProfileAvatarDefaultActivity activity;
  final Bitmap avatar;

  AvatarUploadTask(ProfileAvatarDefaultActivity activity, Bitmap avatar) {
    super();
    this.activity = activity;
    this.avatar = avatar;
  }

  /**
   * Outcomes are posted back through a main-looper handler, since this may run off the UI thread.
   */
  @Override
  public void run() {
    ByteArrayOutputStream baos;
    byte[] avatarData;
    baos = new ByteArrayOutputStream();
    // The local copy is PNG, which ignores the quality value. The upload uses a separate JPEG
    // copy.
    avatar.compress(Bitmap.CompressFormat.PNG, 100, baos);
    avatarData = baos.toByteArray();

    // Saved locally even when avatar upload is disabled.
    BeamApp.getInstance().getProfile().saveAvatar(avatarData);

    if (BeamApp.getConfig().avatarUploadEnabled) {

      byte[] avatarJpegData = UIController.toJpegBytes(avatar);

      AvatarService avatarService = OblafenController.getInstance().getAvatarService();
      Handler mainHandler = new Handler(activity.getMainLooper());
      try {
        avatarService.postAvatarPhoto(avatarJpegData);
        // We have successfully publish the avatar, save the timestamp.
        MyProfile.getInstance(activity).savePublishTime();
        // selectRunnable runs on success and scrollRunnable on failure. The timestamp is saved
        // only after the post returns.
        mainHandler.post(activity.selectRunnable);
      } catch (OblafenException e) {
        mainHandler.post(activity.scrollRunnable);

        e.printStackTrace();
      }
    }

  }
}
