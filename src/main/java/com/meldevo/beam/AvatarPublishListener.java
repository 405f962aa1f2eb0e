package com.meldevo.beam;

import com.meldevo.avatar.publish.AvatarPublishCallback;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

class AvatarPublishListener implements AvatarPublishCallback {
    final ProfileSocialFragment screen;

    AvatarPublishListener(ProfileSocialFragment profileVcardSocialScreen) {
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void onPublishSuccess() {
        Log.log("ProfileVcardSocialScreen: publishAvatarBitmap: onAvatarPublishSuccessfull");
        //schedule a task to refresh avatar
        TaskScheduler.getTimer().schedule(new AvatarRefreshTimerTask2(), 100L);
        screen.refreshPublishText();
    }

    @Override
    public void onPublishFailure() {
        // Failure closes the progress first through onPublishFinished, then shows the error.
        onPublishFinished();
        UIController.showMessage(screen.getString(R.string.dialog_error), screen.getString(R.string.avatar_capture_failed));
    }

    @Override
    public void onPublishProgress(int time) {
        screen.showPublishMessage(time);
    }

    @Override
    public void onPublishFinished() {
        screen.dismissProgress();
    }
}
