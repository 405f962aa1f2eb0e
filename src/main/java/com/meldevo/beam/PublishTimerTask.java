/*
 * Timer job that publishes the edited profile. It clears the activity's reference to the scheduled
 * task, and only if the profile changed does it copy tagline, presence and homepage into the
 * user's own buddy entry and push them. It always dismisses the progress dialog and clears
 * needsRefresh. It can also queue a profile refresh two seconds later.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.TimerTask;

import oblafen.buddylist.Buddy;

/**
 * Process to handle the publish stage.
 *
 */
class PublishTimerTask extends TimerTask {
  final ProfileActivity activity;
  /**
   * When true, a RefreshProfileTask is posted after publishing.
   */
  private final boolean refreshAfterPublish;

  public PublishTimerTask(ProfileActivity activity, boolean refresh) {
    this.activity = activity;
    this.refreshAfterPublish = refresh;
  }

  @Override
  public void run() {
    Log.log("ProfileActivity: PublishTimerTask: run");
    // The lock is on the activity object, so this write is ordered with any other code that holds
    // the same monitor.
    synchronized (activity) {
      activity.publishTask = null;
    }

    try {
      boolean hasPresenceChanged = activity.hasProfileChanged();
      Log.log("ProfileActivity: publish: hasPresenceChanged = ", hasPresenceChanged);

      if (hasPresenceChanged) {
        Buddy self = OblafenController.getInstance().getMyself();
        ProfileState data = activity.collectProfileData();

        // The old status is saved before it is overwritten, for the transition check below.
        int previousStatus = self.presenceStatus;
        self.tagLine = data.tagLine;
        self.presenceStatus = data.presenceStatus;
        self.homepageURL = data.homepageURL;
        // The display name is cleared whenever the profile data is copied in.
        self.presenceDisplayName = null;

        Log.log("ProfileActivity: publish has change: tagline: ", data.tagLine, " homeUrl ",
            data.homepageURL, " presnence: ", data.presenceStatus);

        // Only a change into status 3 from some other status starts hyper availability. Every
        // other change, including staying at 3, goes through publishMyPresence.
        if (previousStatus != 3 && data.presenceStatus == 3) {
          OblafenController.getInstance().getBuddyListService().startHyperAvailability();
        } else {
          OblafenController.getInstance().publishMyPresence();
        }
        // The toast is posted to the handler after the presence is pushed.
        activity.handler.post(new PublishSuccessToastTask(activity));
      }
    } catch (Exception ex) {
      Log.log("ProfileActivity: failed to publish", ex);
      UIController.showMessage(
          activity.getString(R.string.dialog_error),
          activity.getString(R.string.profile_publish_failed));

    } finally {
      // The progress dialog is dismissed on success, on failure, and when nothing changed.
      activity.dismissProgress();
    }

    // This runs whether or not publishing happened or succeeded.
    activity.needsRefresh = false;

    // Queue up the task for updating the profile
    if (refreshAfterPublish) {
      // The refresh runs 2000 ms later on the activity's handler.
      activity.handler.postDelayed(new RefreshProfileTask(activity), 2000);
    }
  }
}
