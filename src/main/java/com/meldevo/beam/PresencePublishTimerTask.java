/*
 * Timer task that publishes the profile when it has changed. It first clears the screen's pending
 * publishTask. If the profile differs, it disables the presence controls, posts a publish
 * runnable, copies tagline, presence status and homepage into the local buddy, and then either
 * publishes presence or starts hyper availability. Errors show a publish-failed message, the
 * progress dialog is dismissed, and a delayed refresh can follow.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.TimerTask;

import oblafen.buddylist.Buddy;

class PresencePublishTimerTask extends TimerTask {
    final ProfileSocialFragment screen;
    private final boolean scheduleRefresh;

    public PresencePublishTimerTask(ProfileSocialFragment publishProfileTask, boolean z) {
        this.screen = publishProfileTask;
        this.scheduleRefresh = z;
    }

    @Override
    public void run() {
        Log.log("ProfileVcardSocialScreen: PublishTimerTask: run");
        // Cleared under the screen's monitor, so the change is seen by other threads that
        // synchronize on the screen.
        synchronized (this.screen) {
            screen.publishTask = null;
        }
        try {
            boolean hasChanged = this.screen.hasProfileChanged();
            Log.log("ProfileVcardSocialScreen: publish: hasPresenceChanged = ", Boolean.valueOf(hasChanged));
            if (hasChanged) {
                this.screen.getActivity().runOnUiThread(new DisableButtonsTask(this));
                this.screen.handler.post(new PublishProfileRunnable(this.screen));
                Buddy myself = OblafenController.getInstance().getMyself();
                PresenceState tagLine = this.screen.collectProfileState();
                myself.tagLine = tagLine.tagline;
                int i = myself.presenceStatus;
                myself.presenceStatus = tagLine.presenceStatus;
                myself.homepageURL = tagLine.homepageURL;
                myself.presenceDisplayName = null;
                Log.log("ProfileVcardSocialScreen: publish has change: tagline: ", tagLine.tagline, " homeUrl ", tagLine.homepageURL, " oldPresenceStatus=", Integer.valueOf(i), ", newPresenceStatus=", Integer.valueOf(tagLine.presenceStatus));
                // Only a change into status 3 from another status starts hyper availability: 2 to
                // 3 takes the else branch, while 3 to 3 or 3 to 2 publishes.
                if (i == 3 || tagLine.presenceStatus != 3) {
                    OblafenController.getInstance().publishMyPresence();
                } else {
                    OblafenController.getInstance().getBuddyListService().startHyperAvailability();
                }
            }
        } catch (Exception e) {
            Log.log("ProfileVcardSocialScreen: failed to publish", e);
            UIController.showMessage(this.screen.getString(R.string.dialog_error), this.screen.getString(R.string.profile_publish_failed));
        } finally {
            this.screen.dismissProgress();
        }
        this.screen.refreshPending = false;
        // With scheduleRefresh set, the profile is reloaded three seconds later, even when nothing
        // changed.
        if (this.scheduleRefresh) {
            this.screen.handler.postDelayed(new RefreshProfileTask2(this.screen), 3000);
        }
    }
}
