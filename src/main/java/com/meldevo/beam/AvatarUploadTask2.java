/*
 * Runs on the thread that saveAvatar starts. It stores the tinted bitmap as PNG bytes in the local
 * profile. Then, only when avatar sync is on, it uploads a JPEG copy through AvatarService and
 * posts publishSuccessHandler or publishFailureHandler to the main looper. With sync off, nothing
 * is posted and no toast appears.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import java.io.ByteArrayOutputStream;

import oblafen.OblafenException;
import oblafen.avatar.AvatarService;

class AvatarUploadTask2 implements Runnable {
    private final OutTheBoxProfilePicFragment fragment;
    final Bitmap bitmap;
    
    AvatarUploadTask2(final OutTheBoxProfilePicFragment fragment, final Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }
    
    @Override
    public void run() {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument 100 has no effect and the local copy keeps every
      // pixel of the tinted bitmap.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

      BeamApp.getInstance().getProfile().saveAvatar(baos.toByteArray());
  
      if (BeamApp.getConfig().avatarSyncEnabled) {                   
          // The upload uses JPEG bytes, a different encoding from the PNG saved locally.
          byte[] imgBytes = UIController.toJpegBytes(bitmap);

          AvatarService avatarService = OblafenController.getInstance().getAvatarService();  
          // Results are posted to the main looper, whether or not the fragment is still attached.
          final Handler handler = new Handler(Looper.getMainLooper());

          try {         
              avatarService.postAvatarPhoto(imgBytes);       
              // The publish time is saved here and again in PublishSuccessTask. Only
              // OblafenException is caught; any other exception ends the thread.
              final Activity activity = fragment.getActivity();
              // getActivity() returns null once the fragment is detached, so the app context is
              // used in that case.
              MyProfile.getInstance(activity != null ? activity : UIController.getAppContext()).savePublishTime();
              handler.post(fragment.publishSuccessHandler);
          } 
          catch (OblafenException nex) {                       
              handler.post(fragment.publishFailureHandler);                   
              nex.printStackTrace();
          }
      } 
    }       
}
