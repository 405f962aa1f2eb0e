/*
 * Worker loop that blocks on the owner's directive queue and passes each directive to the owner's
 * sketch canvas. cancel stops the loop and waits for it.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.utils.Log;

class SketchCanvasDrawThread extends Thread {

    final SketchCanvasDrawer owner;
    private boolean running = true;

    SketchCanvasDrawThread(SketchCanvasDrawer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (running) {
            try {
                SketchDirective sketchDirective  = (SketchDirective) owner.queue.take();
                Log.log(owner.tag , " run: sketchDirective = " , sketchDirective);
                if (sketchDirective != null) {
                        owner.canvas.enqueueDirective(sketchDirective);
                }
            } catch (InterruptedException ie) {
                // An interrupt alone does not end the loop; it exits only once cancel has cleared
                // running before interrupting.
                Log.log(owner.tag, " run: error handled ", ie.getMessage());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    final void cancel() {
        try {
            Log.log(owner.tag, " cancel:");
            running = false;
            interrupt();
            // join blocks the caller until run returns, so after cancel the thread no longer
            // touches the queue.
            join();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
