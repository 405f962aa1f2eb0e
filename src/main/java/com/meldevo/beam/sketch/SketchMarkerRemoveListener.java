/*
 * OK-button handler of the marker removal dialog: it queues a remove directive carrying the held
 * marker's id through the presenter, then dismisses the dialog.
 */
package com.meldevo.beam.sketch;

import android.content.DialogInterface;

import com.meldevo.beam.sketch.model.RemoveBuilder;
import com.meldevo.beam.sketch.model.SketchDtvMarker;

class SketchMarkerRemoveListener implements DialogInterface.OnClickListener {
	final SketchDtvMarker marker;
	final SketchMapEventHandler handler;

	SketchMarkerRemoveListener(SketchMapEventHandler handler, SketchDtvMarker marker) {
		this.handler = handler;
		this.marker = marker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RemoveBuilder builder = new RemoveBuilder();
		builder.setTimestamp(System.currentTimeMillis());
		builder.setKind(0);
		// The id is read from the marker that was captured when the dialog was built.
		builder.setMarkerId(marker.getId());
		handler.presenter.enqueueDirective(builder.createRemove());
		dialog.dismiss();
	}

}
