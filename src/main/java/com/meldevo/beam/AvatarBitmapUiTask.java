/*
 * Posted by FacebookAvatarCallback to the UI thread, so the decoded Facebook avatar bitmap reaches
 * the profile screen's publishAvatar on the thread that owns its views.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.utils.SafeRunnable;

class AvatarBitmapUiTask extends SafeRunnable {
    final FacebookAvatarCallback task;
    final Bitmap bitmap;

    AvatarBitmapUiTask(FacebookAvatarCallback facebookAvatarCallback, Bitmap bitmap) {
        this.task = facebookAvatarCallback;
        this.bitmap = bitmap;
    }

    @Override
    public void doRun() {
        this.task.screen.publishAvatar(this.bitmap);
    }
}
