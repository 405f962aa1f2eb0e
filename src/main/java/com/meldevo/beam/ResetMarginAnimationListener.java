/*
 * At animation end, moves the bottom bar layout down by emoticonHeight through a negative bottom
 * margin. It then starts the stored slide on that same layout, chaining one animation into the
 * next.
 */
package com.meldevo.beam;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class ResetMarginAnimationListener
implements Animation.AnimationListener {
    final ChatActivity activity;
    final TranslateAnimation slideAnimation;

    ResetMarginAnimationListener(ChatActivity activity, TranslateAnimation slideAnimation) {
        this.activity = activity;
        this.slideAnimation = slideAnimation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The finished animation is cleared before the margin changes, so the next slide starts
        // from the new margin rather than from the old transform.
        this.activity.bottomBarLayout.clearAnimation();
        ((ViewGroup.MarginLayoutParams)this.activity.bottomBarLayout.getLayoutParams()).bottomMargin = - this.activity.emoticonHeight;
        this.activity.bottomBarLayout.requestLayout();
        this.activity.bottomBarLayout.startAnimation(this.slideAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
