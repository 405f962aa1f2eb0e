/*
 * Converts a drawn stroke from encoded screen coordinates into map coordinates and hands the
 * resulting points to the canvas listener.
 */
package com.meldevo.beam.sketch;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.sketch.drawing.PointCodec;
import com.meldevo.beam.sketch.drawing.PointDouble;
import com.meldevo.beam.sketch.model.PointsBuilder;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.utils.Log;

class SketchDrawListener implements SketchPointListener {
	final SketchMapCanvas canvas;

	SketchDrawListener(SketchMapCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onNewDraw(SketchPoints sketchPoints) {
		Log.log(SketchMapCanvas.TAG, " onNewDraw: sketchPoints = ", sketchPoints);
		// Decoding uses the encoding scheme carried with the points, and each decoded point is
		// then mapped in the same order.
		PointDouble[] points = PointCodec.decode(sketchPoints.getEncoding(), sketchPoints.getEncodedPoints());
		PointsBuilder builder = new PointsBuilder();
		for (PointDouble point : points) {
			// The int cast truncates to whole pixels, for example x 12.9 becomes 12, before the
			// map projection turns the pixel into latitude and longitude.
			Point gPoint = new Point((int)point.getX(), (int)point.getY());
			LatLng latLng = canvas.googleMap.getProjection().fromScreenLocation(gPoint);
			builder.addPoint(latLng.latitude, latLng.longitude);
		}
		// With no listener set, the built points are dropped, but the conversion has already run.
		if (canvas.listener != null) canvas.listener.onNewDraw(builder.build());
	}
}
