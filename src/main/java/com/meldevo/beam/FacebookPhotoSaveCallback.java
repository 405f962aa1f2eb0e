/*
 * Moves the profile screen's publish sequence on to step 2 after the Facebook photo save request,
 * on success and on error alike; the result itself is not inspected.
 */
package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.facebook.tool.FaceBookCallback;

class FacebookPhotoSaveCallback extends FaceBookCallback {
    final ProfileSocialFragment screen;

    FacebookPhotoSaveCallback(ProfileSocialFragment profileVcardSocialScreen, FaceBookContent faceBookContent) {
        super(faceBookContent);
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        screen.publishStep(2);
    }

    @Override
    public void onError(String error) {
        screen.publishStep(2);
    }
}
