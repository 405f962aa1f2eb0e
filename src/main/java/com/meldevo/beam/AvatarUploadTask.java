/*
 * Stores a new avatar bitmap and may upload it, taking one of two paths fixed by the constructor
 * used. Built for a HomeActivityPager, it publishes a JPEG when avatarPublishEnabled is set, posts
 * the pager's success or failure task to its main looper, then saves a PNG copy in the profile.
 * Built for a ProfileAvatarDefaultActivity, it saves the PNG first, then uploads when
 * avatarUploadEnabled is set and posts the activity's toast runnables.
 */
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

class AvatarUploadTask implements Runnable {
    final HomeActivityPager pager;
    final Bitmap bitmap;
    final ProfileAvatarDefaultActivity activity;

    /**
     * Exactly one of pager and activity is non-null; run() tests activity first, so a task built
     * here always takes the publish-then-save path.
     */
    AvatarUploadTask(HomeActivityPager pager, Bitmap bitmap) {
        this.pager = pager;
        this.bitmap = bitmap;
        this.activity = null;
    }

    AvatarUploadTask(ProfileAvatarDefaultActivity activity, Bitmap avatar) {
        this.pager = null;
        this.bitmap = avatar;
        this.activity = activity;
    }

    public void run() {
        if (activity != null) {
            saveAndUpload();
            return;
        }
        // The local PNG save after this block runs whether publishing is disabled, succeeds or
        // fails.
        if (BeamApp.getConfig().avatarPublishEnabled) {
            byte[] ba = UIController.toJpegBytes(bitmap);
            AvatarService service = OblafenController.getInstance().getAvatarService();
            // Binding the handler to the pager's main looper makes the result task run on the UI
            // thread, whichever thread calls run().
            Handler handler = new Handler(pager.getMainLooper());
            try {
                service.postAvatarPhoto(ba);
                handler.post(pager.publishSuccessTask);
            } catch (OblafenException e) {
                e.printStackTrace();
                handler.post(pager.publishFailureTask);
            }
        }

        // save image locally
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 has no effect here because PNG is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        BeamApp.getInstance().getProfile().saveAvatar(bytes.toByteArray());
    }

    /**
     * Saves the avatar locally and, when enabled, posts it to the server. Outcomes are posted back
     * through a main-looper handler, since this may run off the UI thread.
     */
    private void saveAndUpload() {
        ByteArrayOutputStream baos;
        byte[] avatarData;
        baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        avatarData = baos.toByteArray();

        BeamApp.getInstance().getProfile().saveAvatar(avatarData);

        // Upload is gated by avatarUploadEnabled, not the avatarPublishEnabled flag the pager path
        // checks; the local copy is saved either way.
        if (BeamApp.getConfig().avatarUploadEnabled) {

            byte[] avatarJpegData = UIController.toJpegBytes(bitmap);

            AvatarService avatarService = OblafenController.getInstance().getAvatarService();
            Handler mainHandler = new Handler(activity.getMainLooper());
            try {
                avatarService.postAvatarPhoto(avatarJpegData);
                // We have successfully publish the avatar, save the timestamp.
                MyProfile.getInstance(activity).savePublishTime();
                // saveSuccessToastRunnable runs on success and saveFailureToastRunnable on failure.
                // The timestamp is saved only after the post returns.
                mainHandler.post(activity.saveSuccessToastRunnable);
            } catch (OblafenException e) {
                mainHandler.post(activity.saveFailureToastRunnable);

                e.printStackTrace();
            }
        }
    }
}
