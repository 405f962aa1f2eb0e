/*
 * Animation listener that restarts the same animation on its view each time it ends, so it loops
 * until stop() is called; the run in progress then finishes without restarting.
 */
package com.meldevo.beam.views;

import android.view.View;
import android.view.animation.Animation;

public class RepeatAnimationListener
        implements android.view.animation.Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (repeating) {
            animatedView.startAnimation(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void stop() {
        repeating = false;
    }

    /**
     * True from construction until stop().
     */
    private boolean repeating;
    private final View animatedView;

    public RepeatAnimationListener(View animatedView) {
        repeating = true;
        this.animatedView = animatedView;
    }
}
