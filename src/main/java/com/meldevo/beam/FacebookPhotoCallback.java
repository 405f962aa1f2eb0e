/*
 * Advances the profile screen's publish sequence to step 1 whether the Facebook photo request
 * succeeded or failed, ignoring the result bundle and the error text.
 */
package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.facebook.tool.FaceBookCallback;

class FacebookPhotoCallback extends FaceBookCallback {
    final ProfileSocialFragment screen;

    FacebookPhotoCallback(ProfileSocialFragment profileVcardSocialScreen, FaceBookContent faceBookContent) {
        super(faceBookContent);
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        screen.publishStep(1);
    }

    @Override
    public void onError(String error) {
        screen.publishStep(1);
    }
}
