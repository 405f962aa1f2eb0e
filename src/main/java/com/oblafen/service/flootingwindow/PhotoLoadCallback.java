/*
 * Receives the avatar loader's result for the refresher and posts the matching view update to the
 * window's handler, instead of touching views in the callback itself.
 */
package com.oblafen.service.flootingwindow;

import android.graphics.Bitmap;

class PhotoLoadCallback implements com.meldevo.tool.ImageDiskLoader.Callback
{
    final EnrichedCallInfoRefresher refresher;

    PhotoLoadCallback(EnrichedCallInfoRefresher refresher)
    {
        this.refresher = refresher;
    }

    public void onFailed()
    {
        this.refresher.window.handler.post(new PhotoLoadFailedUpdater(this));
    }

    public void onLoaded(String url, Bitmap bitmap)
    {
        this.refresher.window.handler.post(new PhotoLoadedUpdater(this, bitmap));
    }
}
