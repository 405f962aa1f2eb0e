/*
 * At animation end, returns the bottom panel to voice note sizing. The hidden content area takes
 * voiceNoteHeight, the bottom bar layout's margin is reset to 0 once its animation is cleared, and
 * the chat list is faded with the stored animation.
 */
package com.meldevo.beam;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class ResetHeightAnimationListener
implements Animation.AnimationListener {
    final ChatActivity activity;
    final AlphaAnimation fadeAnimation;

    ResetHeightAnimationListener(ChatActivity activity, AlphaAnimation fadeAnimation) {
        this.activity = activity;
        this.fadeAnimation = fadeAnimation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.bottomBarLayout.clearAnimation();
        // The height and the margin are both changed before requestLayout, so one layout pass
        // applies them together.
        this.activity.hiddenContentLayout.getLayoutParams().height = this.activity.voiceNoteHeight;
        ((ViewGroup.MarginLayoutParams)this.activity.bottomBarLayout.getLayoutParams()).bottomMargin = 0;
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
