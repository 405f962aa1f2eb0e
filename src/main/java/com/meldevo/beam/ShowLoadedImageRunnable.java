/*
 * Posted by ImageLoadCallback after a successful load; shows the call image view and sets the
 * loaded bitmap on it.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.view.View;

class ShowLoadedImageRunnable implements Runnable {
    final ImageLoadCallback outer;
    final Bitmap bitmap;
    ShowLoadedImageRunnable(ImageLoadCallback outer, Bitmap bitmap) {
        this.outer = outer;
        this.bitmap = bitmap;
    }
    @Override
    public void run() {
        outer.outer.activity.callImageView.setVisibility(View.VISIBLE);
        outer.outer.activity.callImageView.setImageBitmap(bitmap);
    }
}
