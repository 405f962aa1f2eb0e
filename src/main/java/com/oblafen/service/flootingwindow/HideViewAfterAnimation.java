package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the collapsed view once its collapse animation has run.
 */
class HideViewAfterAnimation implements Animation.AnimationListener
{
    final FloatingChatWindow window;
    final View view;

    HideViewAfterAnimation(FloatingChatWindow window, View view)
    {
        this.window = window;
        this.view = view;
    }

    public void onAnimationEnd(Animation animation)
    {
        view.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
