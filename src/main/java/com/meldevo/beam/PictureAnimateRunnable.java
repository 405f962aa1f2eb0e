/*
 * Runs the exit animation of the picture details screen. The image scales and moves back to the
 * stored start scale and offset while the background drawable fades to alpha 0 over the same
 * duration, and endAction runs when the image animation ends.
 */
package com.meldevo.beam;

import android.animation.ObjectAnimator;

class PictureAnimateRunnable implements Runnable {
    
    PictureDetailsActivity activity;
    Runnable endAction;
    
    PictureAnimateRunnable(PictureDetailsActivity activity, Runnable endAction) {
        this.activity = activity;
        this.endAction = endAction;
    }

    public void run() {
        // The base of 500 ms is multiplied by PictureDetailsActivity.scale; for example, a scale
        // of 0.5 gives 250 ms.
        long duration = (long)(500.0F * PictureDetailsActivity.scale);

        boolean hasOrientationChange = false;
        // When the orientation differs from the one stored on the activity, the image pivots on
        // its centre and its target offset becomes 0, so it shrinks in place and also fades out.
        if (activity.getResources().getConfiguration().orientation != activity.orientation) {
            hasOrientationChange = true;
            activity.imageView.setPivotX(activity.imageView.getWidth() / 2);
            activity.imageView.setPivotY(activity.imageView.getHeight() / 2);
            activity.startX = 0;
            activity.startY = 0;
        }

        activity.imageView.animate()
            .setDuration(duration)
            .scaleX(activity.startScaleX)
            .scaleY(activity.startScaleY)
            .translationX(activity.startX)
            .translationY(activity.startY)
            .withEndAction(endAction);

        // In case we've changed orientations, fade the image out as well
        if (hasOrientationChange)
            activity.imageView.animate().alpha(0f);

        ObjectAnimator bgAnim = ObjectAnimator.ofInt(activity.backgroundDrawable, "alpha", 0);
        bgAnim.setDuration(duration);
        bgAnim.start();
    }
}
