/*
 * Runnable posted through the canvas handler that calls onReset on every listener registered on
 * the canvas.
 */
package com.meldevo.beam.sketch;

class DownloadButtonUpdater implements Runnable {

    final SketchDirectiveDispatcher owner;


    DownloadButtonUpdater(SketchDirectiveDispatcher owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        for (SketchCallback listener : owner.canvas.listeners) {
            listener.onReset();
        }
    }
}
