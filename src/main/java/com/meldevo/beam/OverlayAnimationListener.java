package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

/**
 * Follows the slide-in of the native dialer overlay's action bar: the bar is shown when the
 * animation starts, so it never flashes in at its final place first.
 */
class OverlayAnimationListener implements Animation.AnimationListener {
    final DialerNativeOverlayActivity activity;

    OverlayAnimationListener(DialerNativeOverlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        View actionBar = activity.findViewById(R.id.overlay_action_bar);
        if (actionBar != null) actionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
