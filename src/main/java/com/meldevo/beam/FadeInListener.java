package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the screen has faded in, the rotate animation starts on its image.
 */
class FadeInListener implements Animation.AnimationListener {
    final View image;
    final Animation nextAnimation;

    FadeInListener(View image, Animation nextAnimation) {
        this.image = image;
        this.nextAnimation = nextAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        image.startAnimation(nextAnimation);
    }
}
