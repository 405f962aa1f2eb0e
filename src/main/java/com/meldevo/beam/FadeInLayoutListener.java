/*
 * Animation listener that brings the emoticon panel into the bottom bar. At start, it shows the
 * emoticon container, hides the voice note view while keeping its space, and sizes the hidden
 * content area to emoticonHeight. At end, it pins the bar with a zero bottom margin and starts the
 * stored fade on the chat list.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeInLayoutListener
implements Animation.AnimationListener {
    final ChatActivity activity;
    final AlphaAnimation fadeAnimation;

    FadeInLayoutListener(ChatActivity activity, AlphaAnimation fadeAnimation) {
        this.activity = activity;
        this.fadeAnimation = fadeAnimation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The finished animation is cleared before the margin is set. The margin, not a leftover
        // transform, then places the bar, and requestLayout applies it.
        this.activity.bottomBarLayout.clearAnimation();
        ((ViewGroup.MarginLayoutParams)this.activity.bottomBarLayout.getLayoutParams()).bottomMargin = this.activity.dpToPx(0);
        this.activity.bottomBarLayout.requestLayout();
        this.activity.getChatListView().startAnimation(this.fadeAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.activity.bottomBarLayout.findViewById(R.id.emoticon_container).setVisibility(View.VISIBLE);
        this.activity.bottomBarLayout.findViewById(R.id.voice_note_view).setVisibility(View.INVISIBLE);
        // The height is set at the start of the animation, so the panel area has emoticon size
        // while the bar slides.
        this.activity.hiddenContentLayout.getLayoutParams().height = this.activity.emoticonHeight;
        this.activity.bottomBarLayout.requestLayout();
    }
}
