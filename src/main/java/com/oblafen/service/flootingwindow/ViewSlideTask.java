/*
 * Plays one rotation on the four edge views of the video call. The two degrees come from
 * RotationAnimations for the stored x and y offsets. A single AnimationSet instance is started on
 * all four views, so they share its timing.
 */
package com.oblafen.service.flootingwindow;

import android.view.animation.AnimationSet;

import com.meldevo.utils.RotationAnimations;

class ViewSlideTask extends com.meldevo.utils.SafeRunnable
{
    final int yOffset;
    final VideoCallActivity videoCall;
    final int xOffset;

    ViewSlideTask(VideoCallActivity videoCall, int xOffset, int yOffset)
    {
        this.videoCall = videoCall;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void doRun()
    {
        float[] rotationDegrees = RotationAnimations.getRotationDegrees(xOffset, yOffset, true);
        AnimationSet rotateAnimation = RotationAnimations.createRotateAnimation(rotationDegrees[0], rotationDegrees[1]);
        this.videoCall.leftAnimView.startAnimation(rotateAnimation);
        this.videoCall.rightAnimView.startAnimation(rotateAnimation);
        this.videoCall.bottomAnimView.startAnimation(rotateAnimation);
        this.videoCall.topAnimView.startAnimation(rotateAnimation);
    }
}
