// Stand-in for the Google Maps API (Play services) CameraPosition builder, under its short name.
package com.google.android.gms.maps.model;

public class c {
    private LatLng target;
    private float zoom;
    private float tilt;
    private float bearing;

    /** target */
    public c a(LatLng target) {
        this.target = target;
        return this;
    }

    /** zoom */
    public c a(float zoom) {
        this.zoom = zoom;
        return this;
    }

    /** tilt */
    public c b(float tilt) {
        this.tilt = tilt;
        return this;
    }

    /** build */
    public CameraPosition a() {
        return new CameraPosition(target, zoom, tilt, bearing);
    }
}
