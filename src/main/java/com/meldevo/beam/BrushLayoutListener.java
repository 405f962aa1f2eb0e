/*
 * Runs once after the brush size preview view is first laid out. It scales the supplied background
 * bitmap to that view's measured size, stores it in the fragment's brushBackground and then draws
 * the first preview.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

class BrushLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WhiteboardMenuFragment fragment;
    final View brushOverview;
    final Bitmap background;
    final View rootView;

    BrushLayoutListener(WhiteboardMenuFragment whiteboardMenuFragment, View brushView, Bitmap background, View rootview) {
        this.fragment = whiteboardMenuFragment;
        this.brushOverview = brushView;
        this.background = background;
        this.rootView = rootview;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, so later layout passes don't rescale the bitmap
        // again. Waiting for layout matters because the view's width and height are zero before
        // it, and createScaledBitmap rejects a zero size.
        brushOverview.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        fragment.brushBackground = Bitmap.createScaledBitmap(background, brushOverview.getWidth(), brushOverview.getHeight(), true);

        fragment.updateBrushPreview(rootView);
    }
}
