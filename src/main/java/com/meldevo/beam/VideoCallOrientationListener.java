/*
 * Forwards window rotation changes to a weakly referenced VideoCallActivity. Each video output and
 * input view that is present receives the new rotation, and postVideoSize tells the activity both
 * the previous and the new rotation. lastRotation is the only state kept between calls, and it
 * starts at 0.
 */
package com.meldevo.beam;

import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.callsetup.VideoInput;
import oblafen.callsetup.VideoOutput;

class VideoCallOrientationListener extends WindowOrientationListener {
    private final WeakReference activityRef;
    private int lastRotation;

    public VideoCallOrientationListener(VideoCallActivity videocallactivity) {
        // The listener is built on the application context, so it does not hold the activity
        // strongly through its superclass.
        super(videocallactivity.getApplicationContext());
        lastRotation = 0;
        activityRef = new WeakReference(videocallactivity);
    }

    @Override
    public void onOrientationChanged(int rotation) {
        Log.logDebug(new Object[] {
            "VideoCallActivity: onOrientationChanged: rotation=", Integer.valueOf(rotation)
        });
        if (activityRef == null)
            return;
        VideoCallActivity videocallactivity = (VideoCallActivity)activityRef.get();
        if (videocallactivity == null)
            return;
        // Video views are skipped for a finishing activity, but postVideoSize and lastRotation are
        // still updated below.
        if (!videocallactivity.isFinishing()) {
            if (videocallactivity.videoOutView != null) {
                VideoOutput videoout = videocallactivity.videoOutView.getVideoOut();
                if (videoout != null)
                {
                    videoout.onPhoneOrientationChanged(rotation);
                }
            }
            if (videocallactivity.videoInMiniView != null) {
            	VideoInput videoin = videocallactivity.videoInMiniView.getVideoIn();
                if (videoin != null)
                {
                	videoin.onPhoneOrientationChanged(rotation);
                }
            }
            if (videocallactivity.videoInView != null) {
            	VideoInput videoin = videocallactivity.videoInView.getVideoIn();
                if (videoin != null)
                {
                	videoin.onPhoneOrientationChanged(rotation);
                }
            }
        }
        // For example, a first change to rotation r calls postVideoSize(0, r), and the next call
        // reports r as the old value.
        videocallactivity.postVideoSize(lastRotation, rotation);
        lastRotation = rotation;
    }
}
