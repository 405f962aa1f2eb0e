/*
 * When the preceding animation ends, hides the chat list and starts the stored slide on the bottom
 * bar layout, chaining the two animations. INVISIBLE keeps the list's space in the layout, so the
 * surrounding views do not shift.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class HideAndSlideListener
implements Animation.AnimationListener {
    final ChatActivity activity;
    final TranslateAnimation slideAnimation;

    HideAndSlideListener(ChatActivity activity, TranslateAnimation slideAnimation) {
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
