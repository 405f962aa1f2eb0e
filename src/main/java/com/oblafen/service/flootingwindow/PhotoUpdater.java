/*
 * Shows a bitmap that getQuickBitmap returned at once and sets initialized. It is posted before
 * the fallback, so it runs first and the fallback check leaves the window open.
 */
package com.oblafen.service.flootingwindow;

import android.graphics.Bitmap;
import android.view.View;

class PhotoUpdater implements java.lang.Runnable
{
    final Bitmap bitmap;
    final EnrichedCallInfoRefresher refresher;

    PhotoUpdater(EnrichedCallInfoRefresher refresher, Bitmap bitmap)
    {
        this.refresher = refresher;
        this.bitmap = bitmap;
    }

    public void run()
    {
        this.refresher.window.imageCall.setVisibility(View.VISIBLE);
        this.refresher.window.imageCall.setImageBitmap(this.bitmap);
        this.refresher.window.initialized = true;
    }
}
