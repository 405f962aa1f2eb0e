/*
 * Sets the loaded bitmap as the user's avatar, turning any exception into a failure flag, then
 * posts the done task to the activity's handler.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class CameraIntegrationAvatarTask extends SafeRunnable
{
    final CameraIntegrationActivity activity;
    private final CameraIntegrationImageInfo imageInfo;

    CameraIntegrationAvatarTask(CameraIntegrationActivity activity, CameraIntegrationImageInfo imageInfo)
    {
        this.activity = activity;
        this.imageInfo = imageInfo;
    }

    @Override
    public void doRun()
    {
        boolean success;
        try {
            activity.setAvatarBitmap(imageInfo.bitmap);
            success = true;
        }
        catch (Exception e) {
            success = false;
            Log.logStackTrace(e, "CameraIntegrationActivity: failed to set as avatar");
        }
        // The 800 ms delay keeps the progress dialog visible that much longer before the done task
        // cancels it, even when setting the avatar was quick.
        activity.handler.postDelayed(new CameraIntegrationAvatarDoneTask(this, success), 800L);
    }
}
