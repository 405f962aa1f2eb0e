/*
 * Writes the pager position as a one-based current/total label. For example, item 2 of 5 images
 * shows 3/5, and with no images it shows 0/0.
 */
package com.meldevo.beam.sketch;

class SketchPageCounterUpdater implements Runnable{

    final SketchImageCanvas canvas;
    SketchPageCounterUpdater(SketchImageCanvas canvas){
        this.canvas = canvas;
    }

    @Override
    public void run(){
        int count = this.canvas.slideShowImages.size();
        int index =  count <= 0 ? 0 : this.canvas.pager.getCurrentItem() + 1;
        this.canvas.numberView.setText(Integer.toString(index) + "/" + Integer.toString(count));
    }

}
