// Stand-in for the Google Maps API (Play services) map long-click listener, under its short name.
package com.google.android.gms.maps;

public interface l {
    void a(com.google.android.gms.maps.model.LatLng point);
}
