// Stand-in for the Google Maps API (Play services) my-location-change listener, under its short name.
package com.google.android.gms.maps;

public interface m {
    void a(android.location.Location location);
}
