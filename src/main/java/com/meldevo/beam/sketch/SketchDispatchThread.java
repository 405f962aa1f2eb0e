/*
 * Background loop that blocks on the dispatcher's shared queue and forwards each directive to the
 * map canvas, which queues it for rendering.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.utils.Log;

class SketchDispatchThread extends Thread {
	final SketchDirectiveDispatcher2 dispatcher;
	private boolean running;

	SketchDispatchThread(SketchDirectiveDispatcher2 dispatcher) {
		super();
		this.running = true;
		this.dispatcher = dispatcher;
	}

	@Override
	public void run() {
		while (running) {
			try {
				// take blocks until an item arrives; an interrupt from cancel lands in the
				// InterruptedException branch, and the loop then re-checks running.
				SketchDirective sketchDirective = (SketchDirective)dispatcher.directiveQueue.take();
				Log.log(dispatcher.TAG, " run: sketchDirective = ", sketchDirective);
				if (sketchDirective != null) dispatcher.mapCanvas.enqueueDirective(sketchDirective);
			}
			catch (InterruptedException ex) {
				Log.log(dispatcher.TAG, " run: error handled ", ex.getMessage());
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	final void cancel() {
		try {
			Log.log(dispatcher.TAG, " cancel:");
			// running is cleared before the interrupt so the InterruptedException path leaves the
			// loop instead of blocking on take again; join then waits for run to return.
			this.running = false;
			this.interrupt();
			this.join();
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
