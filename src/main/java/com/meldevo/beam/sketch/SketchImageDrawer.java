/*
 * Owns one draw thread that drains a shared directive queue into an image canvas. start creates
 * the thread only if none exists, so repeated starts are ignored. stop cancels the thread and
 * waits for it, after which start can create a fresh one.
 */
package com.meldevo.beam.sketch;

import java.util.concurrent.LinkedBlockingQueue;

public class SketchImageDrawer  {

    final String tag = SketchImageCanvas.class.getSimpleName() + "." + SketchImageDrawer.class.getSimpleName();
    final LinkedBlockingQueue queue;
    final SketchImageCanvas canvas;
    private SketchImageDrawThread drawThread;

    SketchImageDrawer(LinkedBlockingQueue queue , SketchImageCanvas canvas) {
        this.queue = queue;
        this.canvas = canvas;
    }

    public void start() {
        if (drawThread == null) {
            drawThread = new SketchImageDrawThread(this);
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
