/*
 * Ends the publish sequence on top of FacebookFeedCallback: after either outcome it dismisses
 * progress and clears the screen's publishing flag.
 */
package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookContent;

class FacebookFeedFinishCallback extends FacebookFeedCallback {
    final ProfileSocialFragment screen3;

    FacebookFeedFinishCallback(ProfileSocialFragment profileVcardSocialScreen, FaceBookContent faceBookContent) {
        super(profileVcardSocialScreen, faceBookContent);
        this.screen3 = profileVcardSocialScreen;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        super.onSuccess(bundle);
        this.screen3.dismissProgress();
        // On success these steps run right after the tagline task is posted, possibly before that
        // task runs.
        screen3.publishing = false;
    }

    @Override
    public void onError(String error) {
        super.onError(error);
        this.screen3.dismissProgress();
        screen3.publishing = false;
    }
}
