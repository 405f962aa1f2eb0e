/*
 * Timer job that refreshes the address field of LocationPublishActivity for its current mode. It
 * first stops tracker updates and disables map gestures. Modes 1 and 0 then only clear the address
 * on the UI thread, while mode 2 re-enables gestures, loads the last known location and reverse
 * geocodes the tracker's current point. A found address is formatted and posted to the UI handler;
 * no result, a zero coordinate or an IOException posts an info message. With no current point the
 * lookup is skipped and nothing is shown.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.maps.GeoPoint;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

class UpdateLocationUITask extends TimerTask {
    final LocationPublishActivity activity;
    private final boolean showDialog;

    public UpdateLocationUITask(LocationPublishActivity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    @Override
    public void run() {
        Log.log("LocationPublishActivity: UpdateLocationUITimerTask: run()");
        this.activity.locationTracker.stopLocationUpdates();
        this.activity.locationTracker.disableGestures();
        if (this.activity.mode == 1) {
            this.activity.runOnUiThread(new ClearAddressUiTask(this));
        } else if (this.activity.mode == 2) {
            // Gestures come back only in mode 2, so the map can be moved only when a point is
            // being used.
            this.activity.locationTracker.enableGestures();
            this.activity.locationTracker.loadLastKnownLocation();
            Geocoder geocoderSearch = new Geocoder(this.activity, Locale.getDefault());
            GeoPoint point = this.activity.locationTracker.getCurrentGeoPoint();
            if (point != null) {
                Log.log("MyLocationActivity :  updateLocationUI: lat = " + point.getLatitudeE6(), " lon = ", Integer.valueOf(point.getLongitudeE6()));
                try {
                    // GeoPoint values are micro-degrees; the lookup divides by 1,000,000, e.g.
                    // 48137154 becomes 48.137154, while the zero test checks the raw values.
                    double currentLat = (double) point.getLatitudeE6();
                    double currentLon = (double) point.getLongitudeE6();
                    List<Address> foundAdresses = geocoderSearch.getFromLocation(currentLat / 1000000.0d, currentLon / 1000000.0d, 1);
                    if (foundAdresses == null || foundAdresses.size() <= 0 || currentLat == 0.0d || currentLon == 0.0d) {
                        Activity activity = UIController.getCurrentActivity();
                        UIController.postMessage(activity, activity.getString(R.string.dialog_info), activity.getString(R.string.location_publish_no_map_location_available), false);
                    } else {
                        Address address = foundAdresses.get(0);
                        // First address line, locality and country; with no address lines the
                        // first part is empty, e.g. ", Munich, Germany".
                        String addr = String.format("%s, %s, %s", new Object[]{address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", address.getLocality(), address.getCountryName()});
                        UIController.getUiHandler().post(new SetAddressUiTask(this, addr));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Activity activity = UIController.getCurrentActivity();
                    UIController.postMessage(activity, activity.getString(R.string.dialog_info), activity.getString(R.string.location_publish_no_map_location_available), false);
                }
            }
        } else if (this.activity.mode == 0) {
            this.activity.runOnUiThread(new ClearAddressFallbackTask(this));
        }
    }
}
