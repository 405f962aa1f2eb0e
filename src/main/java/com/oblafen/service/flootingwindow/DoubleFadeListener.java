/*
 * When the animation it listens to ends, this listener hides the in-call window's container, moves
 * the window to the right edge, and starts the two stored animations on the container.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class DoubleFadeListener implements Animation.AnimationListener
{
    final FloatingIncallEnrichedWindow window;
    final AlphaAnimation firstAnimation;
    final AlphaAnimation secondAnimation;

    DoubleFadeListener(FloatingIncallEnrichedWindow window,
                       AlphaAnimation firstAnimation, AlphaAnimation secondAnimation)
    {
        this.window = window;
        this.firstAnimation = firstAnimation;
        this.secondAnimation = secondAnimation;
    }

    public void onAnimationEnd(Animation animation)
    {
        this.window.container.setVisibility(View.INVISIBLE);
        this.window.container.startAnimation(this.firstAnimation);
        int displayWidth = this.window.windowManager.getDefaultDisplay().getWidth();
        // Right-edge position is the display width minus the side margin in pixels. For example,
        // 1080 − 48 = 1032 if the margin converts to 48 px.
        this.window.xPosition = (displayWidth - this.window.dpToPx(FloatingIncallEnrichedWindow.sideMargin));
        StandOutWindow.StandOutLayoutParams layoutParams = new StandOutWindow.StandOutLayoutParams(
                this.window, 6,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                this.window.xPosition, 0);
        this.window.updateViewLayout(6, layoutParams);
        // This is started after the layout update, so the second animation plays at the new
        // right-edge position.
        this.window.container.startAnimation(this.secondAnimation);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
