/*
 * Uploads an avatar to the avatar service as JPEG bytes, after tinting it with the avatar
 * background color.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class AvatarPostTask extends SafeRunnable {
    private final Bitmap avatar;

    /**
     * @param bitmap avatar to post; it is combined with the avatar background color first
     */
    public AvatarPostTask(Bitmap bitmap) {
        // Tinting happens in the constructor, so it reads the current activity's resources on the
        // calling thread rather than inside doRun.
        this.avatar = TimeFormatter.tintBitmapWithColor(bitmap, UIController.getCurrentActivity().getResources().getColor(R.color.avatar_bg));
    }

    public void doRun() {
        try {
            OblafenController.getInstance().getAvatarService().postAvatarPhoto(UIController.toJpegBytes(this.avatar));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
