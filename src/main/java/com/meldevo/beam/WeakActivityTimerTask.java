package com.meldevo.beam;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * Avoid memory leaks by using a Weak Reference to the profile activity.
 *
 */
class WeakActivityTimerTask extends TimerTask {
  private final WeakReference activityRef;

  public WeakActivityTimerTask(ProfileVcardActivity activity) {
    activityRef = new WeakReference(activity);
  }

  @Override
  public void run() {
    ProfileVcardActivity activity = (ProfileVcardActivity)activityRef.get();
    // If the activity has been collected, the run does nothing. Otherwise the name refresh runs on
    // the UI thread.
    if (activity != null) {
      activity.runOnUiThread(new ProfileNameRefreshTask(this, activity));
    }
  }
}
