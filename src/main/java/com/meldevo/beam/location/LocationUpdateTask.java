/*
 * Runs on the UI thread after a location fix is accepted: it moves the map marker to the fix and
 * then notifies the controller's listener, if there is one.
 */
package com.meldevo.beam.location;

import android.location.Location;

import com.meldevo.utils.SafeRunnable;

class LocationUpdateTask extends SafeRunnable {
	final MyLocationController controller;
	final Location location;

	LocationUpdateTask(MyLocationController controller, Location location) {
		this.controller = controller;
		this.location = location;
	}

	@Override
	public void doRun() {
		controller.showLocation(location);
		if (controller.listener != null) controller.listener.onLocationUpdated(controller, location);
	}
}
