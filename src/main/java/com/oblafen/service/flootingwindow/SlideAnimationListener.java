package com.oblafen.service.flootingwindow;

import android.view.animation.Animation;

/**
 * When the action bar has slid in, the buttons are refreshed, so that caps that changed during
 * the slide show up.
 */
class SlideAnimationListener implements Animation.AnimationListener
{
    final DialerNativeOverlayController controller;

    SlideAnimationListener(DialerNativeOverlayController controller)
    {
        this.controller = controller;
    }

    public void onAnimationEnd(Animation animation)
    {
        if (controller.pendingUpdate)
        {
            controller.pendingUpdate = false;
            controller.refreshCaps(false);
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
