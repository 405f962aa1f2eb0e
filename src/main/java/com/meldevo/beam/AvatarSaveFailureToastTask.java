/*
 * Shows a short "publish failed" toast for the default-avatar screen, placed near the top of the
 * screen.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.SafeRunnable;

class AvatarSaveFailureToastTask extends SafeRunnable {

  final ProfileAvatarDefaultActivity activity;

  AvatarSaveFailureToastTask(ProfileAvatarDefaultActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    Toast t = Toast.makeText(activity, activity.getString(R.string.profile_publish_failed),
        Toast.LENGTH_SHORT);
    // Top gravity with a vertical offset of 240 pixels and no horizontal offset.
    t.setGravity(Gravity.TOP, 0, 240);
    t.show();
  }
}
