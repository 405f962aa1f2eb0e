package com.meldevo.beam;

import android.app.Activity;
import android.view.animation.Animation;

/**
 * Animation listener for the location screens that reacts only to the end of an animation;
 * subclasses give onAnimationEnd.
 */
abstract class BaseAnimationListener implements Animation.AnimationListener {
    final Activity owner;

    BaseAnimationListener(Activity owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
