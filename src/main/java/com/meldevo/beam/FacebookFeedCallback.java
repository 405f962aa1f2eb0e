/*
 * Handles the reply to a Facebook feed request. On success the received content goes to the UI
 * thread, where its message becomes the tagline. On error the progress dialog closes and a failure
 * message is posted.
 */
package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.facebook.tool.FaceBookCallback;
import com.meldevo.portal.controllers.UIController;

class FacebookFeedCallback extends FaceBookCallback {
    final ProfileSocialFragment screen;

    public FacebookFeedCallback(ProfileSocialFragment profileVcardSocialScreen, FaceBookContent faceBookContent) {
        super(faceBookContent);
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void onError(String error) {
        screen.dismissProgress();
        // The format argument fills the placeholder in the failure string with the word photo.
        UIController.postMessage(screen.activity, screen.getString(R.string.dialog_error), String.format(screen.getString(R.string.filetransfer_share_profile_failed_from_fb), new Object[]{"photo"}), true);
    }

    @Override
    public void onSuccess(Bundle bundle) {
        FaceBookContent receivedContent = (FaceBookContent) bundle.getParcelable("com.meldevo.facebookapi.EXTRA");
        this.screen.activity.runOnUiThread(new FeedTaglineTask(this, receivedContent));
    }
}
