/*
 * Worker thread for one SketchServiceController: it takes queued sketch directives one at a time,
 * appends each to the directive history and applies it to the controller's shared layer under
 * mLayerLocker. An undo directive swaps the layer for a snapshot of the history instead of
 * drawing, a slideshow option updates whether downloads are allowed, and a background image is
 * also stored through a StoreInChatTask. cancel ends the loop and waits for the thread to finish.
 */
package com.meldevo.oblafen.session;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundImage;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowOption;
import com.meldevo.beam.sketch.model.SketchDtvUndo;
import com.meldevo.beam.sketch.render.SketchRenderer;
import com.meldevo.utils.Log;

class SketchServiceController$Task extends Thread {
    /**
     * Checked before each take; cancel clears it so the loop ends after the current wait or
     * directive.
     */
    private boolean mContinue = true;
    final SketchServiceController controller;

    SketchServiceController$Task(SketchServiceController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        while (this.mContinue) {
            try {
                // take blocks until the controller queues a directive; the interrupt from cancel
                // ends the wait with InterruptedException, which is logged before the loop
                // re-checks mContinue.
                SketchDirective sketchDirective = (SketchDirective) this.controller.mQueue.take();
                Log.log(SketchServiceController.TAG, " run: sketchDirective = ", sketchDirective);
                if (sketchDirective != null) {
                    // Recorded before it is applied, so the snapshot taken for an undo already
                    // includes the undo directive.
                    this.controller.getSketchDirectiveHistory().add(sketchDirective);
                    if (sketchDirective instanceof SketchDtvSlideShowOption) {
                        SketchDtvSlideShowOption option = (SketchDtvSlideShowOption) sketchDirective;
                        this.controller.mIsAllowDownload = option.isAllowDownload();
                    }
                    if (sketchDirective instanceof SketchDtvUndo) {
                        // Release and replacement happen under the lock, so getSketchFrames never
                        // sees the released layer.
                        synchronized (this.controller.mLayerLocker) {
                            this.controller.mLayer.release();
                            this.controller.mLayer = null;
                            this.controller.mLayer = this.controller.getSketchDirectiveHistory().snapshot();
                        }
                    } else {
                        SketchRenderer renderer = sketchDirective.createRenderer(this.controller.mSketchServiceImpl.getContext());
                        // Directives without a renderer are only kept in the history.
                        if (renderer != null) {
                            synchronized (this.controller.mLayerLocker) {
                                renderer.draw(this.controller.mLayer);
                            }
                        }
                    }
                    if (sketchDirective instanceof SketchDtvBackgroundImage) {
                        // Runs on its own thread so storing the image does not hold up later
                        // directives.
                        new StoreInChatTask(this.controller.mSketchServiceImpl.getContext(), this.controller.mSketchServiceImpl.getHistoryService(), sketchDirective, this.controller.mRemoteUris).start();
                    }
                }
            } catch (InterruptedException e) {
                Log.log(SketchServiceController.TAG, " the error is handled. ", e.getMessage());
            } catch (Throwable t) {
                // Any other failure is printed and the loop moves on to the next directive.
                t.printStackTrace();
            }
        }
    }

    public void cancel() {
        try {
            Log.log(SketchServiceController.TAG, " cancel:");
            this.mContinue = false;
            interrupt();
            // Waits for run to return, so the caller can release the layer once cancel is done.
            join();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
