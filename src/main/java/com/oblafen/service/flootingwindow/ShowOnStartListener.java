/*
 * Makes the in-call window's container visible as soon as the animation it listens to starts, so a
 * container left INVISIBLE reappears with the animation.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.animation.Animation;

class ShowOnStartListener implements Animation.AnimationListener
{
    final FloatingIncallEnrichedWindow window;

    ShowOnStartListener(FloatingIncallEnrichedWindow window)
    {
        this.window = window;
    }

    public void onAnimationEnd(Animation animation)
    {
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
        this.window.container.setVisibility(View.VISIBLE);
    }
}
