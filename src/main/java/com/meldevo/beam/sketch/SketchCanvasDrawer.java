/*
 * Owns one draw thread that drains a shared directive queue into a sketch canvas. start creates
 * the thread only if none exists, so repeated starts are ignored. stop cancels the thread and
 * waits for it, after which start can create a fresh one.
 */
package com.meldevo.beam.sketch;

import java.util.concurrent.LinkedBlockingQueue;

public class SketchCanvasDrawer {

    final String tag = SketchCanvas.class.getSimpleName() + "." + SketchCanvasDrawer.class.getSimpleName();
    final LinkedBlockingQueue queue;
    final SketchCanvas canvas;
    private SketchCanvasDrawThread drawThread;

    SketchCanvasDrawer(LinkedBlockingQueue queue ,  SketchCanvas canvas) {
        this.queue = queue;
        this.canvas = canvas;
    }

    public void start() {
        if (drawThread == null) {
            drawThread = new SketchCanvasDrawThread(this);
            drawThread.start();
        }
    }


    public void stop() {
        if (drawThread != null) {
            drawThread.cancel();
            drawThread = null;
        }
    }

}
