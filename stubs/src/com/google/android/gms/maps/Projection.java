// Stand-in for the Google Maps API (Play services) projection: a flat Web-Mercator view of the
// camera (tilt and bearing are not drawn), 256 pixels for the world at zoom 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double TILE = 256.0;

    private final double centerX;
    private final double centerY;
    private final double zoom;
    private final int width;
    private final int height;

    Projection(CameraPosition position, int width, int height) {
        this.zoom = position.zoom;
        this.centerX = worldX(position.target.longitude, zoom);
        this.centerY = worldY(position.target.latitude, zoom);
        this.width = width;
        this.height = height;
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180.0) / 360.0 * TILE * Math.pow(2, zoom);
    }

    static double worldY(double latitude, double zoom) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE * Math.pow(2, zoom);
    }

    private LatLng at(double x, double y) {
        double size = TILE * Math.pow(2, zoom);
        double wx = centerX + (x - width / 2.0);
        double wy = centerY + (y - height / 2.0);
        double longitude = wx / size * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * wy / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = at(0, height);
        LatLng nearRight = at(width, height);
        LatLng farLeft = at(0, 0);
        LatLng farRight = at(width, 0);
        LatLngBounds bounds = new LatLngBounds(nearLeft, farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    public Point toScreenLocation(LatLng position) {
        double x = worldX(position.longitude, zoom) - centerX + width / 2.0;
        double y = worldY(position.latitude, zoom) - centerY + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
