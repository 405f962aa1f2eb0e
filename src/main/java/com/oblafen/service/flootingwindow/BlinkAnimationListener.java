package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the shake of a new message ends, the content area opens to show it and closes again after
 * a few seconds.
 */
class BlinkAnimationListener implements Animation.AnimationListener
{
    /** Milliseconds the content stays open. */
    static final int SHOW_TIME = 4000;

    final FloatingChatWindow window;

    BlinkAnimationListener(FloatingChatWindow window)
    {
        this.window = window;
    }

    public void onAnimationEnd(Animation animation)
    {
        FloatingChatController controller = window.chatController;
        if (controller == null)
        {
            return;
        }
        View content = controller.getContentLayout();
        if (content.getVisibility() != View.VISIBLE)
        {
            window.expand(content);
        }
        window.collapseAfter(content, SHOW_TIME);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
