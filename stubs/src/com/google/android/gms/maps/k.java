// Stand-in for the Google Maps API (Play services) info-window click listener, under its short name.
package com.google.android.gms.maps;

public interface k {
    void a(com.google.android.gms.maps.model.Marker marker);
}
