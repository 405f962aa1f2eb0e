/*
 * Shows or hides the image canvas's controls by sync role. The master sees the allow-download
 * area, the add-image button and its separator, and can swipe pages. Any other role sees only the
 * download area and cannot swipe.
 */
package com.meldevo.beam.sketch;

import android.view.View;

import com.meldevo.beam.sketch.drawing.SyncRole;

class SketchVisibilityUpdater implements Runnable{

    final SketchImageCanvas canvas;
    SketchVisibilityUpdater(SketchImageCanvas canvas){
        this.canvas = canvas;
    }

    @Override
    public void run(){
        this.canvas.downloadArea.setVisibility(this.canvas.mode == SyncRole.MASTER ? View.GONE : View.VISIBLE);
        this.canvas.allowDownloadArea.setVisibility(this.canvas.mode == SyncRole.MASTER ? View.VISIBLE : View.GONE);
        this.canvas.addImageButton.setVisibility(this.canvas.mode == SyncRole.MASTER ? View.VISIBLE : View.GONE);
        this.canvas.addImageSeparator.setVisibility(this.canvas.mode == SyncRole.MASTER ? View.VISIBLE : View.GONE);
        this.canvas.pager.setSwipeEnabled(this.canvas.mode == SyncRole.MASTER);
    }
}
