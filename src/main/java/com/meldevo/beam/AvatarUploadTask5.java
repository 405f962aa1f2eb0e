/*
 * Saves a new avatar locally and, when avatar upload is enabled in the config, uploads it and
 * reports the result. The bitmap is stored as PNG in the app profile, then sent as JPEG through
 * the avatar service. On success the task records the publish time, refreshes the publish text on
 * the UI thread and posts the screen's success toast. Afterwards a profile refresh is scheduled
 * three seconds later.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.os.Handler;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.io.ByteArrayOutputStream;

import oblafen.OblafenException;
import oblafen.avatar.AvatarService;

class AvatarUploadTask5 extends SafeRunnable {
    final ProfileSocialFragment screen;
    final Bitmap bitmap;

    AvatarUploadTask5(ProfileSocialFragment profileVcardSocialScreen, Bitmap bitmap) {
        this.screen = profileVcardSocialScreen;
        this.bitmap = bitmap;
    }

    @Override
    public void doRun() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG ignores the quality value of 100, so the locally stored copy is lossless.
        this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        BeamApp.getInstance().getProfile().saveAvatar(byteArrayOutputStream.toByteArray());
        if (BeamApp.getConfig().avatarUploadEnabled) {
            byte[] jpegBytes = UIController.toJpegBytes(this.bitmap);
            AvatarService avatarService = OblafenController.getInstance().getAvatarService();
            Handler handler = new Handler(screen.getActivity().getMainLooper());
            try {
                avatarService.postAvatarPhoto(jpegBytes);
                // Failures while recording the publish time or updating the text are only logged,
                // so the success toast is still posted.
                try {
                    MyProfile.getInstance(screen.getActivity()).savePublishTime();
                    UIController.getCurrentActivity().runOnUiThread(new PublishUiUpdateTask(this));
                } catch (Exception e) {
                    Log.log("ProfileVcardSocialScreen: update text: Not able to update layout text");
                }
                handler.post(screen.publishSuccessToastTask);
            } catch (OblafenException e2) {
                // A failed upload posts publishFailureToastTask instead of publishSuccessToastTask.
                handler.post(screen.publishFailureToastTask);
                e2.printStackTrace();
            }
        }
        // Reached whether upload is disabled, succeeded, or failed with an OblafenException.
        screen.handler.postDelayed(new RefreshProfileTask2(screen), 3000);
    }
}
