/*
 * Hides the call image after a failed load; initialized stays unchanged, so a failure doesn't keep
 * the window open.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;

class PhotoLoadFailedUpdater implements Runnable
{
    final PhotoLoadCallback callback;

    PhotoLoadFailedUpdater(PhotoLoadCallback callback)
    {
        this.callback = callback;
    }

    public void run()
    {
        this.callback.refresher.window.imageCall.setVisibility(View.GONE);
    }
}
