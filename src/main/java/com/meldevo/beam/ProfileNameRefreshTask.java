/*
 * Fetches the profile, stores it on the activity and updates the name, phone and avatar views;
 * because it touches views, it must run on the UI thread.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import oblafen.OblafenClient;

/**
 * Loads the user's own profile and shows its name and avatar in the profile activity.
 * The display name is also passed on to the oblafen client.
 */
class ProfileNameRefreshTask extends SafeRunnable {

  final WeakActivityTimerTask parentHolder;
  final ProfileVcardActivity activity;

  ProfileNameRefreshTask(WeakActivityTimerTask parentHolder, ProfileVcardActivity activity) {
    this.parentHolder = parentHolder;
    this.activity = activity;
  }

  @Override
  public void doRun() {
    // Stored on the activity so the rest of this method works on the same object the activity
    // holds.
    activity.profile = MyProfile.getInstance(activity.getApplicationContext()).getProfile();

    Log.log("ProfileVcardActivity: RefreshUI: run: my profile below: ", activity.profile);
    TextView name = (TextView) activity.findViewById(R.id.profile_name);
    TextView phone = (TextView) activity.findViewById(R.id.profile_phone);
    ImageButton avatar = (ImageButton) activity.findViewById(R.id.profile_avatar);

    Bitmap bitmap = activity.profile.getAvatar();
    Log.log("ProfileVcardActivity: RefreshUI: run: bitmap =", bitmap);
    // A null avatar leaves the button's current image in place instead of clearing it.
    if(bitmap != null)
      avatar.setImageBitmap(bitmap);
    String fullName = activity.profile.getFullName();
    if (fullName != null) {
      name.setText(fullName);
      try {
        OblafenClient client = OblafenController.getOblafenClient();
        // With no client yet the name is not forwarded; any failure is printed and the view update
        // continues.
        if (client != null) client.setDisplayName(fullName);
      }
      catch (Exception e) { e.printStackTrace(); }
    }
    // The phone line is blanked on every run, whatever the profile holds.
    phone.setText(null);
  }
}
