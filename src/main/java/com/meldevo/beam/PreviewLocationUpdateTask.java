package com.meldevo.beam;

import android.location.Geocoder;

import java.util.TimerTask;

/**
 * Runs on a timer thread after the preview marker is drawn: asks the geocoder for the address of
 * the point, so the platform's lookup for it is ready when the user shares it.
 */
class PreviewLocationUpdateTask extends TimerTask {
    private final Geocoder geocoder;
    private final double latitude;
    private final double longitude;

    PreviewLocationUpdateTask(Geocoder geocoder, double latitude, double longitude) {
        this.geocoder = geocoder;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        try {
            geocoder.getFromLocation(latitude, longitude, 1);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
