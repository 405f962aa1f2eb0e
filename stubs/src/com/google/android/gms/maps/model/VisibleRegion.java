// Stand-in for the Google Maps API (Play services) type: the four corners of what the camera
// shows (b near-left, c near-right, d far-left, e far-right) and their bounds f.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng b;
    public final LatLng c;
    public final LatLng d;
    public final LatLng e;
    public final LatLngBounds f;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight, LatLngBounds bounds) {
        this.b = nearLeft;
        this.c = nearRight;
        this.d = farLeft;
        this.e = farRight;
        this.f = bounds;
    }
}
