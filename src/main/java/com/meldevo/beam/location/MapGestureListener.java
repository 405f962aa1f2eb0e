/*
 * Turns a long press on the map into a geographic point. The raw touch position is made relative
 * to the map view and projected to a GeoPoint. That point is stored on the controller, and placing
 * the marker is handed to the UI thread.
 */
package com.meldevo.beam.location;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.meldevo.utils.Log;

class MapGestureListener extends GestureDetector.SimpleOnGestureListener {
	final MyLocationController controller;

	MapGestureListener(MyLocationController controller) {
		this.controller = controller;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		Log.logDebug("MyLocationActivity-debug: onTouch");
		int[] screenLocation = new int[2];
		controller.mapView.getLocationInWindow(screenLocation);
		// Raw coordinates are not relative to the map, so the map's origin is subtracted; with the
		// map at x 100, a raw x of 300 becomes pixel 200.
		float pixelX = event.getRawX() - screenLocation[0];
		float pixelY = event.getRawY() - screenLocation[1];
		
		controller.currentPoint = controller.mapView.getProjection().fromPixels((int) pixelX, (int) pixelY);
		Log.log("MyLocationActivity: mGestureDetector  onLongPress  latE6= ", controller.currentPoint.getLatitudeE6() , " longE6= ", controller.currentPoint.getLongitudeE6() , " pixelX =" , pixelX, " pixelY = ", pixelY);
		controller.activity.runOnUiThread(new LongPressTask(this));
	}
}
