/*
 * Chains two animations. When the first ends, the chat list is made invisible while keeping its
 * layout space, and the stored translate animation starts on the bottom bar layout.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class HideAnimationListener
implements Animation.AnimationListener {
    final ChatActivity activity;
    final TranslateAnimation slideAnimation;

    HideAnimationListener(ChatActivity activity, TranslateAnimation slideAnimation) {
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
