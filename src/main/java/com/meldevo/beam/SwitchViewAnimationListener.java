/*
 * At animation end, shows the bottom bar, hides the chat list, and picks the next slide for the
 * bottom bar layout: primaryAnimation while a voice note is shown, otherwise secondaryAnimation.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class SwitchViewAnimationListener
implements Animation.AnimationListener {
    final ChatActivity activity;
    final TranslateAnimation primaryAnimation;
    final TranslateAnimation secondaryAnimation;

    SwitchViewAnimationListener(ChatActivity activity, TranslateAnimation primaryAnimation, TranslateAnimation secondaryAnimation) {
        this.activity = activity;
        this.primaryAnimation = primaryAnimation;
        this.secondaryAnimation = secondaryAnimation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.bottomBar.setVisibility(View.VISIBLE);
        this.activity.getChatListView().setVisibility(View.INVISIBLE);
        // voiceNoteShown is read when the animation ends, not when the listener is built, so a
        // change made during the animation selects the other slide.
        if (this.activity.voiceNoteShown) {
            this.activity.bottomBarLayout.startAnimation(this.primaryAnimation);
        } else {
            this.activity.bottomBarLayout.startAnimation(this.secondaryAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
