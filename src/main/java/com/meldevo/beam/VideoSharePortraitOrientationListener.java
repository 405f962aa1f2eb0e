/*
 * Forwards device rotation, shifted back by 90 degrees, to the outgoing, mini incoming and
 * incoming video objects of the portrait activity's video controller. It skips any view or video
 * that is missing and forwards nothing while the activity is finishing. It keeps no previous
 * rotation and does not report display changes to the activity.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.utils.Log;

class VideoSharePortraitOrientationListener extends WindowOrientationListener {
    final VideoSharePortraitActivity activity;


    public VideoSharePortraitOrientationListener(VideoSharePortraitActivity activity, Context context) {
        super(context);

        this.activity = activity;
        // The initial call comes after activity is set and pushes rotation 0, which the adjustment
        // turns into 270.
        onOrientationChanged(0);
    }


    @Override
    public void onOrientationChanged(int rotationNonAdjusted) {
        // Subtracting 90 and adding 360 when the result is negative keeps inputs from 0 to 359 in
        // that range: 0 becomes 270, 90 becomes 0 and 270 becomes 180.
        int rotation = rotationNonAdjusted - 90;
        if (rotation < 0) {
            rotation += 360;
        }

        try {
            Log.debug("VideoCallActivity: onOrientationChanged: rotationNonAdjusted=", Integer.valueOf(rotationNonAdjusted), ", rotation=", Integer.valueOf(rotation));

            if (!activity.isFinishing() && activity.videoController != null) {
                if (activity.videoController.videoOutView != null && activity.videoController.videoOutView.getVideoOut() != null) {
                    activity.videoController.videoOutView.getVideoOut().onPhoneOrientationChanged(rotation);
                }
                if (activity.videoController.videoInMiniView != null && activity.videoController.videoInMiniView.getVideoIn() != null) {
                    activity.videoController.videoInMiniView.getVideoIn().onPhoneOrientationChanged(rotation);
                }
                if (activity.videoController.videoInView != null && activity.videoController.videoInView.getVideoIn() != null) {
                    activity.videoController.videoInView.getVideoIn().onPhoneOrientationChanged(rotation);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
