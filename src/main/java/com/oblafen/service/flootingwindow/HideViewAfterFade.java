package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the collapsed view once its delayed collapse has run, so the next tap expands it again.
 */
class HideViewAfterFade implements Animation.AnimationListener
{
    final FloatingChatWindow window;
    final View view;

    HideViewAfterFade(FloatingChatWindow paramWindow, View paramView)
    {
        this.window = paramWindow;
        this.view = paramView;
    }

    public void onAnimationEnd(Animation paramAnimation)
    {
        view.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation paramAnimation)
    {
    }

    public void onAnimationStart(Animation paramAnimation)
    {
    }
}
