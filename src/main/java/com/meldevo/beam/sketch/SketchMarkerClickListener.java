/*
 * On a tap on a marker's info window, looks up the directive behind that map marker. For a marker
 * directive of type 0, it asks the canvas listener to confirm its removal. Markers with no entry
 * in the map, and other directive types, are ignored.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvMarker;

class SketchMarkerClickListener implements com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener {
	final SketchMapCanvas canvas;

	SketchMarkerClickListener(SketchMapCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
		SketchDirective directive = (SketchDirective)canvas.markers.get(marker);
		if (directive == null) return;
		if (directive instanceof SketchDtvMarker && directive.getType() == 0) {
			if (canvas.listener != null) canvas.listener.confirmMarkerRemoval((SketchDtvMarker)directive);
		}
	}
}
