/*
 * Receives the preview bitmap for DisplayEnrichedInfoRunnable and posts it to the activity's
 * handler together with the path it was loaded from. The stored path lets
 * SetImageIfCurrentRunnable drop a bitmap that belongs to another file.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.tool.ImageDiskLoader.Callback;

class ImageLoadListener implements Callback {
    final DisplayEnrichedInfoRunnable outer;
    final String path;
    ImageLoadListener(DisplayEnrichedInfoRunnable outer, String path) {
        this.outer = outer;
        this.path = path;
    }
    @Override
    public void onLoaded(String path, Bitmap map) {
        outer.activity.handler.post(new SetImageIfCurrentRunnable(this, path, map));
    }
    @Override
    public void onFailed() {
    }
}
