/*
 * Runs after a location change on MyLocationActivity. It logs the activity's action and
 * locationState, and refreshes the location only when action is 0 and locationState is 1; any
 * other pair is just logged.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class LocationChangedTask extends SafeRunnable {
    final MyLocationActivity activity;

    LocationChangedTask(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        Log.log("MyLocationActivity: onLocationChanged: action=", Integer.valueOf(this.activity.action), ", locType=", Integer.valueOf(this.activity.locationState));
        if (this.activity.action == 0 && this.activity.locationState == 1) {
            this.activity.refreshLocation();
        }
    }
}
