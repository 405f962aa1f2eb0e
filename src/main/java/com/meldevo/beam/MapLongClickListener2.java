/*
 * Turns a long press on the map into the activity's selected point, but only while the activity's
 * action is 0. The coordinates are rounded to five decimals and locationState becomes 5.
 * MapUpdateTask is then posted to the activity's handler, so refreshLocation runs later on that
 * handler's thread rather than inside this callback.
 */
package com.meldevo.beam;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.utils.Log;

public class MapLongClickListener2 implements com.google.android.gms.maps.GoogleMap.OnMapLongClickListener {
    final MyLocationActivity activity;

    MapLongClickListener2(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        Log.logDebug("MyLocationActivity: onMapLongClick");
        // A long press under any other action value is ignored.
        if (activity.action == 0) {
            Log.logDebug("MyLocationActivity-debug: onTouch");
            activity.selectedLatLng = new LatLng(MyLocationActivity.roundDecimal(latLng.latitude, 5), MyLocationActivity.roundDecimal(latLng.longitude, 5));
            Log.log("MyLocationActivity: onMapLongClickListener:  latLng.latitude=", Double.valueOf(latLng.latitude), " latLng.longitude= ", Double.valueOf(latLng.longitude), ", after parse: ", Double.valueOf(activity.selectedLatLng.latitude), " x ", Double.valueOf(activity.selectedLatLng.longitude));
            activity.locationState = 5;
            activity.handler.post(new MapUpdateTask(this));
            // Runs at once, before the posted location refresh has run.
            activity.refreshShowGroupButton();
        }
    }

    /**
     * Makes a looked-up address the selected point, the way a long click on the map does, but in
     * any action and without rounding, and refreshes the location shown.
     */
    public void showLocation(LatLng latLng) {
        activity.selectedLatLng = latLng;
        activity.locationState = 5;
        activity.handler.post(new MapUpdateTask(this));
    }
}
