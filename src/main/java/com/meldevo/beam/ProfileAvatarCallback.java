/*
 * Receives avatar capture events for the profile screen. Progress steps go to the activity's
 * message display, and the end of progress dismisses its dialog. A successful capture schedules an
 * avatar refresh 100 ms later on the shared timer.
 */
package com.meldevo.beam;

import com.meldevo.emoji.capture.CaptureCallback;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.TaskScheduler;

class ProfileAvatarCallback implements CaptureCallback {
    
    ProfileActivity activity;
    
    ProfileAvatarCallback(ProfileActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCaptured() {
        TaskScheduler.getTimer().schedule(new AvatarRefreshTimerTask(activity), 100);
    }

    @Override
    public void onCaptureFailed() {
        // On failure, the progress dialog is closed first and the error message is shown after it.
        onProgressDone();
        UIController.showMessage(activity.getString(R.string.dialog_error), activity.getString(R.string.avatar_capture_failed));
    }

    @Override
    public void onProgress(int step) {
        activity.showMessage(step);
    }
    
    @Override
    public void onProgressDone() {
        activity.dismissProgress();
    }
}
