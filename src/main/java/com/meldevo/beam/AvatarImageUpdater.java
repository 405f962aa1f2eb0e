/*
 * Runs on the UI thread for AvatarRefreshTimerTask. It redraws the profile avatar view from the
 * user's own avatar, sized to the profile avatar dimensions.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

/**
 * The body of the update to the timer task.
 *
 */
class AvatarImageUpdater extends com.meldevo.utils.SafeRunnable {
  final AvatarRefreshTimerTask task;

  AvatarImageUpdater(AvatarRefreshTimerTask task) {
    this.task = task;
  }

  @Override
  public void doRun() {
    ImageView avatarView = (ImageView)task.activity.findViewById(R.id.profile_avatar);
    Bitmap avatarPic = UIController.getOwnAvatar();
    // getDimension returns pixels as a float, and the cast drops the fraction, so for example 96.7
    // becomes 96.
    int width = (int)task.activity.getResources().getDimension(R.dimen.avatar_profile_width);
    int height = (int)task.activity.getResources().getDimension(R.dimen.avatar_profile_height);
    Log.log("ProfileAcivity", " : run()");
    avatarPic = UIController.makeAvatarWithCorners(avatarPic, width, height, 0.0F, 0.0F);
    // With no avatar picture to show, the round default drawable is used instead.
    if (avatarPic == null) {
      avatarView.setImageResource(R.drawable.avatar_round_big);
    } else {
      avatarView.setImageBitmap(avatarPic);
    }
  }
}
