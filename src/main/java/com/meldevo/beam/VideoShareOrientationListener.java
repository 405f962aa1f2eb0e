/*
 * Forwards device rotation to the video views of the activity's call controller and tells the
 * activity how the display rotation changed. Each rotation goes to the outgoing, mini incoming and
 * incoming video objects when both the view and its video exist and the activity is not finishing.
 * onDisplaySizeChanged then receives the previous and the new rotation, and the new one is
 * remembered for the next call.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.utils.Log;

class VideoShareOrientationListener extends WindowOrientationListener {
    private int lastRotation = 0;

    final VideoShareActivity activity;

    public VideoShareOrientationListener(VideoShareActivity activity, Context context) {
        super(context);

        this.activity = activity;
        // Called only after activity is assigned, because the handler dereferences it; this first
        // call reports rotation 0 with a previous rotation of 0.
        onOrientationChanged(0);
    }


    @Override
    public void onOrientationChanged(int rotation) {
        try {
            Log.debug("VideoCallActivity: onOrientationChanged: rotation=", Integer.valueOf(rotation));

            if (!activity.isFinishing() && activity.callController != null) {
                if (activity.callController.videoOutView != null && activity.callController.videoOutView.getVideoOut() != null) {
                    activity.callController.videoOutView.getVideoOut().onPhoneOrientationChanged(rotation);
                }
                if (activity.callController.videoInMiniView != null && activity.callController.videoInMiniView.getVideoIn() != null) {
                    activity.callController.videoInMiniView.getVideoIn().onPhoneOrientationChanged(rotation);
                }
                if (activity.callController.videoInView != null && activity.callController.videoInView.getVideoIn() != null) {
                    activity.callController.videoInView.getVideoIn().onPhoneOrientationChanged(rotation);
                }
            }

            // Runs even while the activity is finishing, after any video objects have been
            // updated.
            activity.onDisplaySizeChanged(lastRotation, rotation);
            lastRotation = rotation;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
} // end-class: VideoShareOrientationListener
