/*
 * Animates the V2 publish map's camera onto the current marker position, at zoom 16 with a 30
 * degree tilt. The activity's marker and map must both be set before this job runs, or the calls
 * on them fail.
 */
package com.meldevo.beam;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.meldevo.utils.SafeRunnable;

class LocationPublishV2CameraTask extends SafeRunnable {
    final LocationPublishV2Activity activity;

    LocationPublishV2CameraTask(LocationPublishV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(this.activity.marker.getPosition()).zoom(16.0f).tilt(30.0f).build();
        this.activity.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}
