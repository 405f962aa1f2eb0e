/*
 * Turns each camera move of the Google map into a visible-area array of four corners and passes it
 * to the canvas listener, if one is set. The projection and its visible region are both
 * null-checked, so a move that has neither is dropped without a call.
 */
package com.meldevo.beam.sketch;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

class SketchCameraChangeListener implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {
	final SketchMapCanvas canvas;

	SketchCameraChangeListener(SketchMapCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		com.google.android.gms.maps.Projection projection = canvas.googleMap.getProjection();
		if (projection != null) {
			VisibleRegion region = projection.getVisibleRegion();
			if (region != null) {
				// Corners go in ring order near-left, near-right, far-right, far-left, so each
				// entry shares an edge with the next and the last one closes back to the first.
				LatLng[] visibleArea = { region.nearLeft, region.nearRight, region.farRight, region.farLeft };
				if (canvas.listener != null) canvas.listener.onVisibleRegionChanged(visibleArea);
			}
		}
	}
}
