/*
 * Animation listener for the chat activity. When the animation starts, it closes the emoticon
 * panel state. When it ends, it makes the chat list visible again.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class ClearPendingAnimationListener
implements Animation.AnimationListener {
    final ChatActivity activity;

    ClearPendingAnimationListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.getChatListView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The flag and the bottom bar's emoticon icon are cleared together so they stay in step.
        // When the panel is already closed, nothing changes.
        if (this.activity.emoticonShown) {
            this.activity.emoticonShown = false;
            this.activity.bottomBar.setEmoticonKeyboardIconState(false);
        }
    }
}
