/*
 * Shows the bitmap the loader delivered and sets initialized. If this runs after the 500 ms
 * fallback check, the window may already have been hidden.
 */
package com.oblafen.service.flootingwindow;

import android.graphics.Bitmap;
import android.view.View;

class PhotoLoadedUpdater implements Runnable
{
    final PhotoLoadCallback callback;
    final Bitmap bitmap;

    PhotoLoadedUpdater(PhotoLoadCallback refresh, Bitmap bitmap)
    {
        this.callback = refresh;
        this.bitmap = bitmap;
    }

    public void run()
    {
        this.callback.refresher.window.imageCall.setVisibility(View.VISIBLE);
        this.callback.refresher.window.imageCall.setImageBitmap(this.bitmap);
        this.callback.refresher.window.initialized = true;
    }
}
