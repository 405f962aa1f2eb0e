/*
 * Reloads the profile into the fragment's shared static field off the UI thread, then runs
 * ProfileRefreshTask2 for the fragment on the current activity's UI thread.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ProfileRefreshTask extends SafeRunnable {

  final ProfileVcardFragment fragment;

  ProfileRefreshTask(ProfileVcardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doRun() {
    ProfileVcardFragment.profile = BeamApp.getInstance().getProfile().getProfile();
    Activity activity = UIController.getCurrentActivity();
    // With no activity in front, only the static field is updated.
    if(activity != null) {
      Log.log("ProfileVcardScreen: RefreshUI: run:");
      activity.runOnUiThread(new ProfileRefreshTask2(fragment));
    }
  }
}
