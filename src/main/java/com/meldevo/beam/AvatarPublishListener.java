/*
 * Receives capture callbacks for the avatar and forwards them to the profile screen. Progress
 * ticks update the publish message and completion dismisses the progress dialog. Success schedules
 * an avatar refresh and refreshes the publish text, while failure closes progress and shows an
 * error.
 */
package com.meldevo.beam;

import com.meldevo.emoji.capture.CaptureCallback;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

class AvatarPublishListener implements CaptureCallback {
    final ProfileSocialFragment screen;

    AvatarPublishListener(ProfileSocialFragment profileVcardSocialScreen) {
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void onCaptured() {
        Log.log("ProfileVcardSocialScreen: publishAvatarBitmap: onAvatarPublishSuccessfull");
        //schedule a task to refresh avatar
        TaskScheduler.getTimer().schedule(new AvatarRefreshTimerTask2(), 100L);
        screen.refreshPublishText();
    }

    @Override
    public void onCaptureFailed() {
        // Reuses onProgressDone so that a failed capture closes the progress dialog before the
        // error message appears.
        onProgressDone();
        UIController.showMessage(screen.getString(R.string.dialog_error), screen.getString(R.string.avatar_capture_failed));
    }

    @Override
    public void onProgress(int time) {
        screen.showPublishMessage(time);
    }

    @Override
    public void onProgressDone() {
        screen.dismissProgress();
    }
}
