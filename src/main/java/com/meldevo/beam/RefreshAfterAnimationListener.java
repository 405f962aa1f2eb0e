/*
 * Delays fragment removal until an animation finishes. When it ends, whichever fragment the chat
 * activity reports as current is removed.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

class RefreshAfterAnimationListener
implements Animation.AnimationListener {
    final ChatActivity activity;

    RefreshAfterAnimationListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The current fragment is looked up when the animation ends, not when the listener is
        // created.
        this.activity.removeFragment(this.activity.getCurrentFragment());
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
