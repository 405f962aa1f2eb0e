// Stand-in for the Google Maps API (Play services) type: what a polygon is made from.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    int strokeColor = 0xff000000;
    int fillColor = 0;

    /** add */
    public PolygonOptions a(LatLng point) {
        points.add(point);
        return this;
    }

    /** strokeColor */
    public PolygonOptions a(int color) {
        strokeColor = color;
        return this;
    }

    /** fillColor */
    public PolygonOptions b(int color) {
        fillColor = color;
        return this;
    }
}
