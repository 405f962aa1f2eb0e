// Stand-in for the Google Maps API (Play services) camera-change listener, under its short name.
package com.google.android.gms.maps;

public interface j {
    void a(com.google.android.gms.maps.model.CameraPosition position);
}
