/*
 * Timer job that publishes the user's own location for LocationPublishV2Activity. It follows
 * PublishLocationTask's steps, but in mode 2 it takes its coordinates from a LocationFix.
 * getLocationFix picks the source from the activity's state: 1 uses the last known Location, 5 the
 * long-pressed point, and any other state is an invalid source. A missing or invalid fix posts an
 * info message and returns before publishing; any exception posts an error message.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import java.util.TimerTask;

import oblafen.buddylist.Buddy;

class PublishV2LocationTask extends TimerTask {
    final LocationPublishV2Activity activity;

    PublishV2LocationTask(LocationPublishV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            BeamPreferenceController.putLong(this.activity, "TIMESTAMP_LOCATION_SET_PREF_NAME", System.currentTimeMillis());
            this.activity.handler.post(this.activity.refreshTask);
            Buddy buddy = OblafenController.getInstance().getMyself();
            if (this.activity.mode == 1) {
                buddy.latitude = 0.0d;
                buddy.longitude = 0.0d;
                buddy.placeType = this.activity.addressEdit.getText().toString();
                buddy.geoValid = true;
            } else if (this.activity.mode == 2) {
                LocationFix fix = getLocationFix();
                // Both failure cases show the same message and leave the activity open, without
                // publishing.
                if (fix.noLocation || fix.invalidSource) {
                    UIController.postMessage(this.activity, this.activity.getString(R.string.dialog_info), this.activity.getString(R.string.location_publish_no_map_location_available), false);
                    return;
                }
                double lat = fix.latitude;
                double lon = fix.longitude;
                // values this large are micro-degrees
                if (Math.abs(lat) > 1000.0d || Math.abs(lon) > 1000.0d) {
                    // E.g. a latitude of 52520008 becomes 52.520008, while any degree value is at
                    // most 180 in magnitude and passes unchanged.
                    lat /= 1000000.0d;
                    lon /= 1000000.0d;
                }
                buddy.setGPSLocation(lat, lon);
                buddy.geoValid = true;
                buddy.placeType = null;
            } else {
                buddy.latitude = 0.0d;
                buddy.longitude = 0.0d;
                buddy.placeType = null;
                buddy.geoValid = false;
            }
            OblafenController.getInstance().publishMyPresence();
            // In mode 1 or a cleared location both coordinates are saved as "0.0"; the place is
            // null outside mode 1.
            PreferencesController.setPreference(this.activity, "USER_PREF_LOCATION_PUBLISHED_LONG", String.valueOf(buddy.longitude));
            PreferencesController.setPreference(this.activity, "USER_PREF_LOCATION_PUBLISHED_LAT", String.valueOf(buddy.latitude));
            PreferencesController.setPreference(this.activity, "USER_PREF_LOCATION_PUBLISHED_PLACE", buddy.placeType);
            this.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            UIController.postMessage(this.activity, this.activity.getString(R.string.dialog_error), this.activity.getString(R.string.profile_publish_failed), true);
        }
    }

    /**
     * Never returns null. Callers must check noLocation and invalidSource first, because the
     * coordinates keep their -1 defaults in those cases.
     */
    private LocationFix getLocationFix() {
        LocationFix result = new LocationFix();
        if (1 == this.activity.state) {
            // State 1 with no Location yet is reported as no location, not as an invalid source.
            if (this.activity.lastLocation != null) {
                result.latitude = this.activity.lastLocation.getLatitude();
                result.longitude = this.activity.lastLocation.getLongitude();
            } else {
                result.noLocation = true;
            }
        } else if (5 == this.activity.state) {
            if (this.activity.selectedLatLng == null) {
                result.noLocation = true;
            } else {
                result.latitude = this.activity.selectedLatLng.latitude;
                result.longitude = this.activity.selectedLatLng.longitude;
            }
        } else {
            result.invalidSource = true;
        }
        return result;
    }
}
