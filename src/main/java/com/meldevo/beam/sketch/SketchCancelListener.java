/*
 * Negative-button handler for the marker removal dialog: it only dismisses the dialog, so no
 * directive is queued.
 */
package com.meldevo.beam.sketch;

import android.content.DialogInterface;

class SketchCancelListener implements DialogInterface.OnClickListener {
	final SketchMapEventHandler handler;

	SketchCancelListener(SketchMapEventHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
