/*
 * Waits until the toolbar's brush preview view is laid out, then scales the given bitmap to that
 * view's size and redraws the preview.
 */
package com.meldevo.beam.sketch;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

class MapToolbarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    final SketchMapToolbarView toolbar;
    final Bitmap bitmap;
    MapToolbarLayoutListener(SketchMapToolbarView toolbar, Bitmap bitmap){
        this.toolbar = toolbar;
        this.bitmap = bitmap;
    }

    @Override

    public void onGlobalLayout() {
        // Removed first so the scaling runs once, on the first layout pass, when width and height
        // are known.
        toolbar.brushPreview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        toolbar.brushPreviewBitmap = Bitmap.createScaledBitmap(bitmap, toolbar.brushPreview.getWidth(),
                toolbar.brushPreview.getHeight(), true);
        toolbar.drawBrushPreview();
    }
}
