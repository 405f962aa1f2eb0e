package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ProfileUpdateTask extends SafeRunnable {

  final ProfileActivityTemp activity;

  ProfileUpdateTask(ProfileActivityTemp activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    // The activity is passed in both argument positions.
    TimeFormatter.updateProfile(activity, activity);
  }
}
