/*
 * Timer job that publishes the user's own location through OblafenController, based on the
 * activity's mode. Mode 1 sends the typed place text, mode 2 sends the tracker's current GPS
 * point, and any other mode clears the location. It records the set time, posts the activity's
 * refresh task, publishes presence, saves the published latitude, longitude and place as
 * preferences, and finishes the activity. A missing GPS point posts an info message and stops
 * before publishing; any exception posts an error message.
 */
package com.meldevo.beam;

import com.google.android.maps.GeoPoint;
import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import java.util.TimerTask;

import oblafen.buddylist.Buddy;

class PublishLocationTask extends TimerTask {
    final LocationPublishActivity activity;

    PublishLocationTask(LocationPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Written before the mode check, so the timestamp changes even when publishing later
            // stops or fails.
            BeamPreferenceController.putLong(this.activity, "TIMESTAMP_LOCATION_SET_PREF_NAME", System.currentTimeMillis());
            this.activity.handler.post(this.activity.refreshTask);
            Buddy buddy = OblafenController.getInstance().getMyself();
            if (this.activity.mode == 1) {
                buddy.latitude = 0.0d;
                buddy.longitude = 0.0d;
                buddy.placeType = this.activity.addressEdit.getText().toString();
                buddy.geoValid = true;
            } else if (this.activity.mode == 2) {
                GeoPoint point = this.activity.locationTracker.getCurrentGeoPoint();
                if (point == null) {
                    // Returns without publishing or finishing, so the user stays on the screen.
                    UIController.postMessage(this.activity, this.activity.getString(R.string.dialog_info), this.activity.getString(R.string.location_publish_no_map_location_available), false);
                    return;
                }
                // GeoPoint holds micro-degrees, so dividing by 1,000,000 gives degrees; e.g.
                // 52520008 becomes 52.520008.
                buddy.setGPSLocation(((double) point.getLatitudeE6()) / 1000000.0d, ((double) point.getLongitudeE6()) / 1000000.0d);
                buddy.placeType = null;
                buddy.geoValid = true;
            } else {
                buddy.latitude = 0.0d;
                buddy.longitude = 0.0d;
                buddy.placeType = null;
                buddy.geoValid = false;
            }
            OblafenController.getInstance().publishMyPresence();
            // Values are saved as strings; in mode 1 or a cleared location both coordinates are
            // saved as "0.0", and the place is null outside mode 1.
            PreferencesController.setPreference(this.activity, "USER_PREF_LOCATION_PUBLISHED_LONG", String.valueOf(buddy.longitude));
            PreferencesController.setPreference(this.activity, "USER_PREF_LOCATION_PUBLISHED_LAT", String.valueOf(buddy.latitude));
            PreferencesController.setPreference(this.activity, "USER_PREF_LOCATION_PUBLISHED_PLACE", buddy.placeType);
            this.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            UIController.postMessage(this.activity, this.activity.getString(R.string.dialog_error), this.activity.getString(R.string.profile_publish_failed), true);
        }
    }
}
