/*
 * Records the profile publish time and then shows the "profile published" toast on the
 * default-avatar screen.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class AvatarSaveSuccessToastTask extends SafeRunnable {

  final ProfileAvatarDefaultActivity activity;

  AvatarSaveSuccessToastTask(ProfileAvatarDefaultActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    // A failure to save the timestamp is only logged, so the toast below is still shown.
    try {
      // We have successfully publish the profile, save the timestamp.
      MyProfile.getInstance(activity.getApplicationContext()).savePublishTime();
    } catch (Exception ex) {
      Log.log("ProfileAvatarDefaultActivity: can't update sharepref for publish profile timestamp");
    }

    Toast t = Toast.makeText(activity, activity.getString(R.string.profile_publish_toast),
        Toast.LENGTH_SHORT);
    // Same placement as the failure toast: top of the screen, 240 pixels down.
    t.setGravity(Gravity.TOP, 0, 240);
    t.show();

  }
}
