// Stand-in for the Google Maps API (Play services) type: a polygon placed on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    public final int strokeColor;
    public final int fillColor;
    private boolean visible = true;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<LatLng>(options.points);
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }
}
