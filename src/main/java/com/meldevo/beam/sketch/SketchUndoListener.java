/*
 * Turns the toolbar's done action into an undo directive with the current time and kind 0. It is
 * queued through the presenter, so it is sent and also applied locally, where the render task
 * removes the newest matching drawing.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.UndoBuilder;
import com.meldevo.utils.Log;

class SketchUndoListener implements ActionCallback {
	final SketchMapPresenter presenter;

	SketchUndoListener(SketchMapPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onDone() {
		Log.log(SketchMapPresenter.TAG, " onUndo:");
		UndoBuilder builder = new UndoBuilder();
		builder.setTimestamp(System.currentTimeMillis());
		builder.setKind(0);

		SketchDirective sketchDirective = builder.createUndo();
		presenter.enqueueDirective(sketchDirective);
	}

}
