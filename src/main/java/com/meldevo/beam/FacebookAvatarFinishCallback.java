/*
 * Handles the avatar the same way as FacebookAvatarCallback, but after either outcome it advances
 * the profile screen's publish sequence to step 3, so a failed avatar request still moves the
 * sequence on.
 */
package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookContent;

class FacebookAvatarFinishCallback extends FacebookAvatarCallback {
    final ProfileSocialFragment screen2;

    FacebookAvatarFinishCallback(ProfileSocialFragment profileVcardSocialScreen, FaceBookContent faceBookContent, ProfileSocialFragment parentScreen) {
        super(profileVcardSocialScreen, faceBookContent, parentScreen);
        this.screen2 = profileVcardSocialScreen;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        super.onSuccess(bundle);
        this.screen2.publishStep(3);
    }

    @Override
    public void onError(String error) {
        super.onError(error);
        this.screen2.publishStep(3);
    }
}
