package com.meldevo.beam;

import java.util.TimerTask;

/**
 * Task to update the avatar image on the ui.
 */
class AvatarRefreshTimerTask extends TimerTask {

  final ProfileActivity activity;

  public AvatarRefreshTimerTask(ProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // The timer thread must not touch views, so the update is handed to the UI thread.
    activity.runOnUiThread(new AvatarImageUpdater(this));
  }
}
