/*
 * Forwards pager page selections to every registered sketch callback, but only while the image
 * canvas is in the master sync role; scroll events are ignored.
 */
package com.meldevo.beam.sketch;

import android.support.v4.view.ViewPager;

import com.meldevo.beam.sketch.drawing.SyncRole;

class SketchPageChangeListener implements ViewPager.OnPageChangeListener {

    final SketchImageCanvas canvas;
    SketchPageChangeListener(SketchImageCanvas canvas){
        this.canvas = canvas;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // In any other role a page change is not reported, so only the master sends its position
        // out.
        if (this.canvas.mode == SyncRole.MASTER){
            for(SketchCallback callback : this.canvas.listeners){
                callback.onPositionChange(position);
            }
        }
    }
}
