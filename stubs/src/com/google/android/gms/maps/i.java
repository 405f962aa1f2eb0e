// Stand-in for the Google Maps API (Play services) info-window adapter, under its short name:
// b gives the whole window (or null), a gives its contents.
package com.google.android.gms.maps;

public interface i {
    android.view.View b(com.google.android.gms.maps.model.Marker marker);

    android.view.View a(com.google.android.gms.maps.model.Marker marker);
}
