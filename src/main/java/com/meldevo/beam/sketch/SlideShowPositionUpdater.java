package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowPosition;

/**
 * Runnable posted through the canvas handler for a position directive. It moves the pager to the
 * directive's position with its smooth-scroll flag set, schedules a canvas refresh, and then posts
 * a download-button update.
 */
class SlideShowPositionUpdater implements Runnable {

    final SketchDirectiveDispatcher owner;
    final SketchDirective directive;


    SlideShowPositionUpdater(SketchDirectiveDispatcher owner, SketchDirective directive) {
        this.owner = owner;
        this.directive = directive;
    }


    @Override
    public void run() {
        int imgPos = ((SketchDtvSlideShowPosition) directive).getPosition();
        owner.canvas.pager.setCurrentItem(imgPos, true);
        owner.canvas.scheduleRefresh();
        owner.notifyDownloadButton(directive);
    }
}
