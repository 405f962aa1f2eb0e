/*
 * Background thread that takes directives from the canvas queue one at a time and posts work to
 * the canvas handler. Image and position directives get their own updater runnables. Option
 * directives only post a download-button refresh, and any other directive is logged and dropped.
 * cancel ends the loop and waits for the thread to finish.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowOption;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowPosition;
import com.meldevo.utils.Log;

class SketchDirectiveDispatcher extends Thread {

    final SketchImageCanvas canvas;
    private boolean threadAlive = true;


    SketchDirectiveDispatcher(SketchImageCanvas canvas) {
        this.canvas = canvas;
    }


    @Override
    public void run() {
        while (threadAlive) {
            try {
                // The queue is untyped, so a non-directive element fails this cast; the Throwable
                // catch prints the error and the loop keeps taking.
                SketchDirective sketchDirective = (SketchDirective) canvas.directiveQueue.take();
                Log.log(SketchImageCanvas.TAG, " run: sketchDirective = ", sketchDirective);
                if (sketchDirective instanceof SketchDtvSlideShowImage) {
                    canvas.handler.post(new SlideShowImageUpdater(this, sketchDirective));
                } else if (sketchDirective instanceof SketchDtvSlideShowPosition) {
                    canvas.handler.post(new SlideShowPositionUpdater(this, sketchDirective));
                } else if (sketchDirective instanceof SketchDtvSlideShowOption) {
                    notifyDownloadButton(sketchDirective);
                }
            } catch (InterruptedException e) {
                // An interrupt from cancel wakes take here and the loop then sees threadAlive
                // false and ends; an interrupt without cancel only logs and waits again.
                Log.log(SketchImageCanvas.TAG, " run: error handled ", e.getMessage());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    final void notifyDownloadButton(SketchDirective sketchDirective) {
        Log.log(SketchImageCanvas.TAG, " notifyUpdateDownloadBtn: sketchDirective = ", sketchDirective);
        canvas.handler.post(new DownloadButtonUpdater(this));
    }

    final void cancel() {
        try {
            Log.log(SketchImageCanvas.TAG, " cancel:");
            // Cleared before the interrupt so the woken thread finds the loop condition false.
            threadAlive = false;
            this.interrupt();
            this.join();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
