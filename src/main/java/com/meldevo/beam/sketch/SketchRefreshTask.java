/*
 * Reloads the controller's saved sketch frames onto the canvas when run, here on its own thread.
 */
package com.meldevo.beam.sketch;

class SketchRefreshTask implements Runnable{

    final SketchPointHandler handler;
    SketchRefreshTask(SketchPointHandler handler){
        this.handler = handler;
    }

    @Override
    public void run(){
        this.handler.controller.refreshSketchCanvas();
    }
}
