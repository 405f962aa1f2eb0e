package com.oblafen.service.flootingwindow;

import android.view.View;

/**
 * Hides the collapsed view once its delayed collapse has run, so the next tap expands it again.
 */
class HideViewAfterFade extends HideViewAfterAnimation
{
    HideViewAfterFade(FloatingChatWindow window, View view)
    {
        super(window, view);
    }
}
