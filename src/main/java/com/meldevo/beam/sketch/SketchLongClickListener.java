/*
 * Forwards a long press on the map, with its coordinates, to the canvas listener as a marker
 * request; nothing happens if no listener is set.
 */
package com.meldevo.beam.sketch;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.utils.Log;

class SketchLongClickListener implements com.google.android.gms.maps.GoogleMap.OnMapLongClickListener {
	final SketchMapCanvas canvas;

	SketchLongClickListener(SketchMapCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		Log.log(SketchMapCanvas.TAG, " onMapLongClick: latLng = ", latLng);
		if (canvas.listener != null) canvas.listener.onNewMarkerRequested(latLng);
	}
}
