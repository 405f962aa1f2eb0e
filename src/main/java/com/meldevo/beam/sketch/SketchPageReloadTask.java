/*
 * Replaces the image canvas's pending directives with the given action's directives, after the
 * canvas has reordered them.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;

import java.util.ArrayList;

class SketchPageReloadTask implements Runnable{

    final SketchImageCanvas canvas;
    final SketchAction action;
    SketchPageReloadTask(SketchImageCanvas canvas , SketchAction action){
        this.canvas = canvas;
        this.action = action;
    }

    @Override
    public void run() {
        // The page listener is detached during the swap and restored afterwards, so a page change
        // in between is not reported to callbacks.
        this.canvas.pager.setOnPageChangeListener(null);
        this.canvas.directiveQueue.clear();
        ArrayList<SketchDirective> directives = this.canvas.reorderDirectives(this.action.getDirectives());
        this.canvas.directiveQueue.addAll(directives);
        this.canvas.pager.setOnPageChangeListener(this.canvas.pageChangeListener);
    }
}
