/*
 * Background loop that takes directives from the canvas's directive queue and posts each one,
 * wrapped in a SketchRenderTask, to the canvas handler, so map objects are changed on that
 * handler's thread rather than here.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.utils.Log;

class SketchMapRenderThread extends Thread {
	final SketchMapCanvas canvas;

	private boolean running;

	SketchMapRenderThread(SketchMapCanvas canvas) {
		super();
		this.running = true;
		this.canvas = canvas;
	}

	@Override
	public void run() {
		while (running) {
			try {
				SketchDirective sketchDirective = (SketchDirective)canvas.directiveQueue.take();
				Log.log(SketchMapCanvas.TAG, " run: sketchDirective = ", sketchDirective);
				if (sketchDirective != null) canvas.handler.post(new SketchRenderTask(this, sketchDirective));
			}
			catch (InterruptedException ex) {
				Log.log(SketchMapCanvas.TAG, " run: error handled ", ex.getMessage());
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	final void cancel() {
		try {
			Log.log(SketchMapCanvas.TAG, " cancel:");
			// Clearing running before the interrupt makes the loop exit after the
			// InterruptedException; join then blocks the caller until run returns.
			this.running = false;
			this.interrupt();
			this.join();
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
