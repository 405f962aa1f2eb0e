/*
 * Saves the profile publish timestamp and shows the "profile published" toast for the profile
 * screen. PublishTimerTask posts it after a successful presence push.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class PublishSuccessToastTask extends SafeRunnable {

  final ProfileActivity activity;

  PublishSuccessToastTask(ProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    // A failure to save the timestamp is logged and swallowed, so the toast is shown anyway.
    try {
      // We have successfully publish the profile, save the timestamp.
      MyProfile.getInstance(activity.getApplicationContext()).savePublishTime();
    } catch (Exception ex) {
      Log.log("ProfileActivity: can't update sharepref for publish profile timestamp");
    }

    // The toast uses the application context rather than the activity. It sits at the top of the
    // screen, 240 pixels down.
    Toast t = Toast.makeText(activity.getApplicationContext(),
        activity.getString(R.string.profile_publish_toast), Toast.LENGTH_SHORT);
    t.setGravity(Gravity.TOP, 0, 240);
    t.show();
  }
}
