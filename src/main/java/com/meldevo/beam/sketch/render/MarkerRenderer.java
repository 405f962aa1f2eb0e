/*
 * Places one map pin for a marker sketch and records it in the shared markers map against its
 * sketch, where remove sketches can later find it. It then opens the pin's info window and pans
 * the camera to it when it lies off screen. Canvas drawing does nothing.
 */
package com.meldevo.beam.sketch.render;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.drawing.PointCodec;
import com.meldevo.beam.sketch.drawing.PointDouble;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchPoints;

import java.util.HashMap;

public class MarkerRenderer extends SketchRenderer {

    public MarkerRenderer(Context context, SketchDtvMarker sketchDtvMarker) {
        super(context, sketchDtvMarker);
    }

    @Override
    public void draw(Layer layer) {
    }

    @Override
    public void addToMap(HashMap markers, GoogleMap googleMap) {
        SketchDtvMarker pin = (SketchDtvMarker)sketch;

        SketchPoints sketchPoints = pin.getPoints();

        // add a point
        MarkerOptions markerOptions = new MarkerOptions();
        // Type 1 gets a different default marker hue from every other type.
        if (pin.getType() == 1)
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0f));
        else
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120f));
        markerOptions.title(pin.getTitle().getTitle());
        markerOptions.snippet(pin.getSnippet().getTitle());
        PointDouble[] points = PointCodec.decode(sketchPoints.getEncoding(), sketchPoints.getEncodedPoints());
        // Only the first decoded point is used; an empty point list makes this throw
        // ArrayIndexOutOfBoundsException.
        markerOptions.position(new LatLng(points[0].getX(), points[0].getY()));

        Marker marker = googleMap.addMarker(markerOptions);
        markers.put(marker, pin); // save the associated sketch
        marker.showInfoWindow();

        // move to marker location
        Projection cameraPosition = googleMap.getProjection();
        // The camera animates only when a projection is available and the visible region does not
        // already contain the position. A pin that is already on screen therefore leaves the view
        // where it is.
        if (cameraPosition!=null && !cameraPosition.getVisibleRegion().latLngBounds.contains(markerOptions.getPosition()))
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(markerOptions.getPosition()));

    }

}
