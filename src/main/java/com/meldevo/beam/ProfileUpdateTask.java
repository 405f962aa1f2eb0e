package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ProfileUpdateTask extends SafeRunnable {

  final ProfileActivityTemp activity;

  ProfileUpdateTask(ProfileActivityTemp activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    // Binds the card again to the current profile.
    activity.bindContactCard();
  }
}
