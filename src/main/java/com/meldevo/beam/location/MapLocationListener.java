/*
 * Callbacks the map controller fires when a marker is placed or a location update is shown.
 */
package com.meldevo.beam.location;

import android.location.Location;

public interface MapLocationListener {
	void onMarkerPlaced();

	void onLocationUpdated(MyLocationController controller, Location location);
}
