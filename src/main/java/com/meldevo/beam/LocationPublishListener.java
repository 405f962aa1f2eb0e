/*
 * Map listener for the first publish screen that ignores location updates. When a marker is
 * placed, it schedules an UpdateLocationUITask on the shared timer after 100 ms, with its dialog
 * flag set to true.
 */
package com.meldevo.beam;

import android.location.Location;

import com.meldevo.beam.location.MapLocationListener;
import com.meldevo.beam.location.MyLocationController;
import com.meldevo.utils.TaskScheduler;

class LocationPublishListener implements MapLocationListener {
    final LocationPublishActivity activity;

    LocationPublishListener(LocationPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationUpdated(MyLocationController ctrl, Location location) {
    }

    @Override
    public void onMarkerPlaced() {
        TaskScheduler.getTimer().schedule(new UpdateLocationUITask(this.activity, true), 100);
    }
}
