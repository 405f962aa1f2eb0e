/*
 * Posted to the UI thread by AvatarUploadTask5 after a successful upload, to refresh the publish
 * text of the upload task's screen.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class PublishUiUpdateTask extends SafeRunnable {
    final AvatarUploadTask5 uploadTask;

    PublishUiUpdateTask(AvatarUploadTask5 publishAvatarBitmapTask) {
        this.uploadTask = publishAvatarBitmapTask;
    }

    @Override
    public void doRun() {
        Log.log("ProfileVcardSocialScreen: update text publish on uithread");
        uploadTask.screen.refreshPublishText();
    }
}
