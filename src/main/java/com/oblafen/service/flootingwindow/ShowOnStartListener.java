package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the container visible as soon as the listened animation starts, so an animation on an
 * invisible container can be seen.
 */
class ShowOnStartListener implements Animation.AnimationListener
{
    final FloatingIncallEnrichedWindow window;

    ShowOnStartListener(FloatingIncallEnrichedWindow paramFloatingIncallEnrichedWindow)
    {
        this.window = paramFloatingIncallEnrichedWindow;
    }

    public void onAnimationEnd(Animation paramAnimation)
    {
    }

    public void onAnimationRepeat(Animation paramAnimation)
    {
    }

    public void onAnimationStart(Animation paramAnimation)
    {
        this.window.container.setVisibility(View.VISIBLE);
    }
}
