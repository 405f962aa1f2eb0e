package com.oblafen.service.flootingwindow;

import android.view.animation.Animation;

/**
 * When the action bar has slid in, the buttons are refreshed, so that caps that changed during
 * the slide show up.
 */
class SlideAnimationListener implements Animation.AnimationListener
{
    final DialerNativeOverlayController controller;

    SlideAnimationListener(DialerNativeOverlayController paramController)
    {
        this.controller = paramController;
    }

    public void onAnimationEnd(Animation paramAnimation)
    {
        if (controller.pendingUpdate)
        {
            controller.pendingUpdate = false;
            controller.refreshCaps(false);
        }
    }

    public void onAnimationRepeat(Animation paramAnimation)
    {
    }

    public void onAnimationStart(Animation paramAnimation)
    {
    }
}
