/*
 * Moves the map camera to the device's current location when clicked; any exception on the way is
 * caught and printed.
 */
package com.meldevo.beam.sketch;

import android.location.Location;
import android.view.View;

class SketchLocateClickListener implements View.OnClickListener {
	final SketchMapCanvas canvas;

	SketchLocateClickListener(SketchMapCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void onClick(View v) {
		try {
			Location location = canvas.googleMap.getMyLocation();
			canvas.moveCamera(location);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
