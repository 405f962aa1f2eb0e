// Stand-in for the Google Maps API (Play services) projection, under its short name: screen
// points to map positions and back for the camera at the time it was taken.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public abstract class p {
    /** getVisibleRegion */
    public abstract VisibleRegion a();

    /** fromScreenLocation */
    public abstract LatLng a(Point point);

    /** toScreenLocation */
    public abstract Point a(LatLng position);
}
