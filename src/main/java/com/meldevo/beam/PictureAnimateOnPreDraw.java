package com.meldevo.beam;

import android.view.ViewTreeObserver;

/**
 * Measures the full-size image after layout, then starts the enter animation.
 */
class PictureAnimateOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
    
    PictureDetailsActivity activity;
    int startX;
    int startY; 
    int startWidth; 
    int startHeight;
    
    PictureAnimateOnPreDraw(PictureDetailsActivity activity, int startX, int startY, int startWidth, int startHeight) {
        this.activity = activity;
        this.startX = startX;
        this.startY = startY;
        this.startWidth = startWidth;
        this.startHeight = startHeight;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so this runs once, not before every later frame.
        activity.imageView.getViewTreeObserver().removeOnPreDrawListener(this);

        // Figure out where the thumbnail and full size versions are, relative
        // to the screen and each other
        int[] screenLocation = new int[2];
        activity.imageView.getLocationOnScreen(screenLocation);
        // Screen position minus the image position gives the offset; a thumbnail at 100 and the
        // image at 40 give 60.
        activity.startX = startX - screenLocation[0];
        activity.startY = startY - screenLocation[1];
        
        // Scale factors to make the large version the same size as the thumbnail
        activity.startScaleX = (float) startWidth / activity.imageView.getWidth();
        // Computed here because width and height are only known after layout.
        activity.startScaleY = (float) startHeight / activity.imageView.getHeight();

        // Dispatch the animation
        activity.animateIn();

        // true lets this frame draw.
        return true;
    }
}
