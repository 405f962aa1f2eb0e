/*
 * At the end of an animation, parks the bottom bar layout lower by emoticonHeight, shows the chat
 * list and the bottom bar, and starts the one stored fade animation on both views.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeOutListener
implements Animation.AnimationListener {
    final ChatActivity activity;
    final AlphaAnimation fadeAnimation;

    FadeOutListener(ChatActivity activity, AlphaAnimation fadeAnimation) {
        this.activity = activity;
        this.fadeAnimation = fadeAnimation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.bottomBarLayout.clearAnimation();
        ((ViewGroup.MarginLayoutParams)this.activity.bottomBarLayout.getLayoutParams()).bottomMargin = - this.activity.emoticonHeight;
        this.activity.bottomBarLayout.requestLayout();
        this.activity.getChatListView().setVisibility(View.VISIBLE);
        this.activity.bottomBar.setVisibility(View.VISIBLE);
        // A single AlphaAnimation instance is started on two views here.
        this.activity.getChatListView().startAnimation(this.fadeAnimation);
        this.activity.bottomBar.startAnimation(this.fadeAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
