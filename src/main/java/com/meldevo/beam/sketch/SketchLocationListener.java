/*
 * Reports each location fix to the canvas listener as a polyline point, and moves the camera to a
 * fix only while the canvas's mapEnabled flag is set.
 */
package com.meldevo.beam.sketch;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.utils.Log;

class SketchLocationListener implements com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener {
	final SketchMapCanvas canvas;

	SketchLocationListener(SketchMapCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void onMyLocationChange(Location location) {
		Log.log(SketchMapCanvas.TAG, " onMyLocationChange: location = ", location);
		if (canvas.listener != null)
			canvas.listener.onNewPolylinePoint(new LatLng(location.getLatitude(), location.getLongitude()));
		// mapEnabled works as a one-shot flag. It is cleared before the move, so later fixes do
		// not move the camera unless something sets it again.
		if (canvas.mapEnabled) {
			canvas.mapEnabled = false;
			canvas.moveCamera(location);
		}
	}
}
