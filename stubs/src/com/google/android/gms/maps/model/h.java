// Stand-in for the Google Maps API (Play services) LatLngBounds builder, under its short name.
package com.google.android.gms.maps.model;

public class h {
    private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
    private double west = Double.NaN, east = Double.NaN;

    /** include: widens the box to take in the point. */
    public h a(LatLng point) {
        south = Math.min(south, point.latitude);
        north = Math.max(north, point.latitude);
        if (Double.isNaN(west)) {
            west = point.longitude;
            east = point.longitude;
        } else if (point.longitude < west) {
            west = point.longitude;
        } else if (point.longitude > east) {
            east = point.longitude;
        }
        return this;
    }

    /** build: fails when nothing was included. */
    public LatLngBounds a() {
        if (Double.isNaN(west)) throw new IllegalStateException("no included points");
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
}
