/*
 * Handles the reply to a Facebook avatar request. On success it pulls the FaceBookContent out of
 * the result bundle, decodes its image bytes into a bitmap and passes it to the UI thread for
 * publishing. On error it shows a publish-failed message.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.facebook.tool.FaceBookCallback;
import com.meldevo.portal.controllers.UIController;

class FacebookAvatarCallback extends FaceBookCallback {
    final ProfileSocialFragment screen;
    private final ProfileSocialFragment parentScreen;

    public FacebookAvatarCallback(ProfileSocialFragment profileVcardSocialScreen, FaceBookContent faceBookContent, ProfileSocialFragment parentScreen) {
        super(faceBookContent);
        this.screen = profileVcardSocialScreen;
        this.parentScreen = parentScreen;
    }

    @Override
    public void onError(String error) {
        UIController.showMessage(screen.getString(R.string.dialog_error), screen.getString(R.string.profile_publish_failed));
    }

    @Override
    public void onSuccess(Bundle bundle) {
        FaceBookContent receivedContent = (FaceBookContent) bundle.getParcelable("com.meldevo.facebookapi.EXTRA");
        // decodeByteArray returns null for bytes it cannot decode, and that null is passed on
        // unchanged.
        Bitmap avatar = BitmapFactory.decodeByteArray(receivedContent.imageData, 0, receivedContent.imageData.length);
        this.screen.activity.runOnUiThread(new AvatarBitmapUiTask(this, avatar));
    }
}
