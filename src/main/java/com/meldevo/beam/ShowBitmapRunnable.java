/*
 * Makes the call image view of the refresher's activity visible, then sets the given bitmap as its
 * content.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.view.View;

class ShowBitmapRunnable implements Runnable {
    final EnrichedCallRefresher outer;
    final Bitmap bitmap;
    
    ShowBitmapRunnable(EnrichedCallRefresher outer, Bitmap bitmap) {
        this.outer = outer;
        this.bitmap = bitmap;
    }
    
    @Override
    public void run() {
        outer.activity.callImageView.setVisibility(View.VISIBLE);
        outer.activity.callImageView.setImageBitmap(bitmap);
    }
}
