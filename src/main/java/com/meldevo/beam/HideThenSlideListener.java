/*
 * When the earlier animation finishes, hides the chat list while keeping its layout space and
 * starts the stored slide on the bottom bar layout. The slide therefore begins only after the list
 * has gone.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class HideThenSlideListener
implements Animation.AnimationListener {
    final ChatActivity activity;
    final TranslateAnimation slideAnimation;

    HideThenSlideListener(ChatActivity activity, TranslateAnimation slideAnimation) {
        this.activity = activity;
        this.slideAnimation = slideAnimation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.getChatListView().setVisibility(View.INVISIBLE);
        this.activity.bottomBarLayout.startAnimation(this.slideAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
