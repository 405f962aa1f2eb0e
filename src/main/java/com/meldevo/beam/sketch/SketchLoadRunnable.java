package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchAction;

import java.util.ArrayList;
import java.util.Arrays;

class SketchLoadRunnable implements Runnable {
	final SketchMapCanvas canvas;
	final SketchAction action;

	SketchLoadRunnable(SketchMapCanvas canvas, SketchAction action) {
		this.canvas = canvas;
		this.action = action;
	}

	@Override
	public void run() {
		// googleMap.clear() runs first. The snapshot directives are then queued in their stored order,
		// which is the order they are drawn.
		canvas.googleMap.clear();
		canvas.directiveQueue.addAll(new ArrayList<>(Arrays.asList(action.getDirectives())));
	}
}
