/*
 * Posted to the window's handler; it hides the call image without setting initialized, so it
 * doesn't keep the window open.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;

class PhotoHider implements java.lang.Runnable
{
    final EnrichedCallInfoRefresher refresher;

    PhotoHider(EnrichedCallInfoRefresher refresher)
    {
        this.refresher = refresher;
    }

    public void run()
    {
        this.refresher.window.imageCall.setVisibility(View.GONE);
    }
}
