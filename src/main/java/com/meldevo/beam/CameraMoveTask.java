package com.meldevo.beam;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.meldevo.utils.SafeRunnable;

class CameraMoveTask extends SafeRunnable {
    final MyLocationActivity activity;

    CameraMoveTask(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        // Builds a camera position from myMarkerOptions.getPosition() with the fixed values 16 and
        // 30, and passes it to googleMap.animateCamera.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(activity.myMarkerOptions.getPosition()).zoom(16.0f).tilt(30.0f).build();
        activity.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}
