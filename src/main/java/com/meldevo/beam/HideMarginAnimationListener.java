/*
 * At animation end, drops the running animation from the bottom bar layout, sets its bottom margin
 * from voiceNoteSlideDistance, relays out, and fades the chat list with the stored animation.
 */
package com.meldevo.beam;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class HideMarginAnimationListener
implements Animation.AnimationListener {
    final ChatActivity activity;
    final AlphaAnimation fadeAnimation;

    HideMarginAnimationListener(ChatActivity activity, AlphaAnimation fadeAnimation) {
        this.activity = activity;
        this.fadeAnimation = fadeAnimation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.bottomBarLayout.clearAnimation();
        ((ViewGroup.MarginLayoutParams)this.activity.bottomBarLayout.getLayoutParams()).bottomMargin = this.activity.dpToPx(-ChatActivity.voiceNoteSlideDistance);
        this.activity.bottomBarLayout.requestLayout();
        this.activity.getChatListView().startAnimation(this.fadeAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
