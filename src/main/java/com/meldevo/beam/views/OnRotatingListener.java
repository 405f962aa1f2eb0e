package com.meldevo.beam.views;

import android.view.MotionEvent;

/**
 * Gets notified of rotation touch events on an UnderlineRelativeLayout.
 */
public interface OnRotatingListener {

    /**
     * Both callbacks receive the layout being rotated and the current touch event.
     */
    public void onRotateStart(UnderlineRelativeLayout view, MotionEvent event);

    public void onRotateEnd(UnderlineRelativeLayout view, MotionEvent event);

}
