/*
 * Callbacks the map canvas and its listeners use to report strokes, marker requests and removals,
 * visible-area changes and location fixes.
 */
package com.meldevo.beam.sketch;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchPoints;

public interface SketchMapEventListener {
	void onNewDraw(SketchPoints sketchPoints);
	void onNewMarkerRequested(LatLng latLng);
	void confirmMarkerRemoval(SketchDtvMarker marker);
	void onVisibleRegionChanged(LatLng[] visibleArea);
	void onNewPolylinePoint(LatLng latLng);
}
