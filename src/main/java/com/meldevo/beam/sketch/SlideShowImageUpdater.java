/*
 * Runnable posted through the canvas handler for an image directive. It appends the image to the
 * canvas slideshow list, tells the adapter its data changed, schedules a refresh, and then posts a
 * download-button update.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;

class SlideShowImageUpdater implements Runnable {

    final SketchDirectiveDispatcher owner;
    final SketchDirective directive;


    SlideShowImageUpdater(SketchDirectiveDispatcher owner, SketchDirective directive) {
        this.owner = owner;
        this.directive = directive;
    }


    @Override
    public void run() {
        owner.canvas.slideShowImages.add((SketchDtvSlideShowImage) directive);
        owner.canvas.adapter.notifyDataSetChanged();
        owner.canvas.scheduleRefresh();
        owner.notifyDownloadButton(directive);
    }
}
