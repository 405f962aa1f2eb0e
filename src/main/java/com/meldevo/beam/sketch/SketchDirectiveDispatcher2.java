/*
 * Owns at most one SketchDispatchThread that drains the given queue into the map canvas. start and
 * stop do nothing on a repeat call because the thread field is null-checked. stop blocks until the
 * thread has joined, and a later start creates a fresh thread.
 */
package com.meldevo.beam.sketch;

import java.util.concurrent.LinkedBlockingQueue;

public class SketchDirectiveDispatcher2 {
	private SketchDispatchThread dispatchThread;

	final LinkedBlockingQueue directiveQueue;
	final SketchMapCanvas mapCanvas;
	final String TAG;

	SketchDirectiveDispatcher2(LinkedBlockingQueue queue, SketchMapCanvas canvas) {
		this.TAG = SketchCanvas.class.getSimpleName() + "." + SketchDirectiveDispatcher2.class.getSimpleName();
		this.directiveQueue = queue;
		this.mapCanvas = canvas;
	}

	public void start() {
		if (dispatchThread == null) {
			dispatchThread = new SketchDispatchThread(this);
			dispatchThread.start();
		}
	}

	public void stop() {
		if (dispatchThread != null) {
			dispatchThread.cancel();
			dispatchThread = null;
		}
	}
}
