/*
 * Queues one ExampleAvatarAddTask for each default avatar resource, so the example images are
 * built on the UI thread.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ExampleAvatarsTask extends SafeRunnable {

  final ProfileAvatarDefaultActivity activity;

  ExampleAvatarsTask(ProfileAvatarDefaultActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    // Resources are queued in array order, so the images appear in that order.
    for (int resourceId : OutTheBoxProfilePicFragment.avatarDefaults) {
      activity.runOnUiThread(new ExampleAvatarAddTask(this, resourceId));
    }
  }
}
