/*
 * When the animation it listens to ends, this listener hides the in-call window's container. It
 * places the window one expanded width in from the right edge and starts the stored fade on the
 * container.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeOutEndListener implements Animation.AnimationListener
{
    final FloatingIncallEnrichedWindow window;
    final AlphaAnimation fadeAnimation;

    FadeOutEndListener(FloatingIncallEnrichedWindow window,
                       AlphaAnimation fadeAnimation)
    {
        this.window = window;
        this.fadeAnimation = fadeAnimation;
    }

    public void onAnimationEnd(Animation animation)
    {
        this.window.container.setVisibility(View.INVISIBLE);
        int displayWidth = this.window.windowManager.getDefaultDisplay().getWidth();
        // Example: a 1080 px display, a 48 px side margin and a 600 px expanded width give x =
        // 1080 − 48 − 600 = 432.
        this.window.xPosition = (displayWidth - this.window.dpToPx(FloatingIncallEnrichedWindow.sideMargin)
                - this.window.dpToPx(FloatingIncallEnrichedWindow.expandedWidth));
        StandOutWindow.StandOutLayoutParams layoutParams = new StandOutWindow.StandOutLayoutParams(
                window, 6, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, this.window.xPosition, 0);
        // The layout is updated before the fade starts, so the fade plays at the new position.
        this.window.updateViewLayout(6, layoutParams);
        this.window.container.startAnimation(this.fadeAnimation);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
