package com.meldevo.beam;

import android.graphics.Bitmap;
import android.os.Handler;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import java.io.ByteArrayOutputStream;

import oblafen.OblafenException;
import oblafen.service.AvatarService;

/**
 * Publishes the avatar when the config enables it, and always saves a PNG copy to the profile.
 */
class AvatarUploadTask implements Runnable {
    final HomeActivityPager pager;
    final Bitmap bitmap;

    AvatarUploadTask(HomeActivityPager pager, Bitmap bitmap) {
        this.pager = pager;
        this.bitmap = bitmap;
    }

    public void run() {
        if (BeamApp.getConfig().avatarPublishEnabled) {
            byte[] ba = UIController.toJpegBytes(bitmap);
            AvatarService service = OblafenController.getInstance().getAvatarService();
            // Results are posted to the main looper because both follow-up tasks show toasts.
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
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        BeamApp.getInstance().getProfile().saveAvatar(bytes.toByteArray());
    }
}
