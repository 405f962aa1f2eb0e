/*
 * Receives image loader results for the refresher and hands them to the activity's handler. A
 * loaded bitmap is shown by ShowLoadedImageRunnable, and a failure hides the image view.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.tool.ImageDiskLoader.Callback;

class ImageLoadCallback implements Callback {
    final EnrichedCallRefresher outer;
    ImageLoadCallback(EnrichedCallRefresher outer) {
        this.outer = outer;
    }
    @Override
    public void onLoaded(String path, Bitmap bitmap) {
        outer.activity.handler.post(new ShowLoadedImageRunnable(this, bitmap));
    }
    @Override
    public void onFailed() {
        outer.activity.handler.post(new HideImageOnFailRunnable(this));
    }
}
