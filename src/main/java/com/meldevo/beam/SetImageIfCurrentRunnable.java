/*
 * Sets the preview image only when the path the loader reports equals the path the listener asked
 * for. A bitmap for any other file is dropped.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

class SetImageIfCurrentRunnable implements Runnable {
    final ImageLoadListener outer;
    final String path;
    final Bitmap bitmap;
    SetImageIfCurrentRunnable(ImageLoadListener outer, String path, Bitmap bitmap) {
        this.outer = outer;
        this.path = path;
        this.bitmap = bitmap;
    }
    @Override
    public void run() {
        // equals is called on the requested path, so a null reported path simply fails the check.
        if (outer.path.equals(path)) {
            outer.outer.activity.previewImage.setImageBitmap(bitmap);            
        }
    }
}
