/*
 * Shows a user location sketch as a map marker, choosing one of two drawable icons by type. Before
 * adding, it hides every recorded marker whose user sketch has the same type, leaving the new one
 * as the only visible location marker of that type among those recorded.
 */
package com.meldevo.beam.sketch.render;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.beam.R;
import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.drawing.PointCodec;
import com.meldevo.beam.sketch.drawing.PointDouble;
import com.meldevo.beam.sketch.model.SketchDtvUser;
import com.meldevo.beam.sketch.model.SketchPoints;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserLocationRenderer extends SketchRenderer {

    public UserLocationRenderer(Context context, SketchDtvUser sketchDtvUser) {
        super(context, sketchDtvUser);
    }

    @Override
    public void draw(Layer layer) {
    }

    @Override
    public void addToMap(HashMap markers, GoogleMap googleMap) {
        SketchDtvUser location = (SketchDtvUser)sketch;

        SketchPoints sketchPoints = location.getPoints();

        // add a point
        MarkerOptions markerOptions = new MarkerOptions();

        if (location.getType() == 0)
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_shared));
        else
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_otherperson));
        PointDouble[] points = PointCodec.decode(sketchPoints.getEncoding(), sketchPoints.getEncodedPoints());
        // Only the first decoded point is used, with x as latitude and y as longitude; an empty
        // point list throws here.
        markerOptions.position(new LatLng(points[0].getX(), points[0].getY()));

        // keep the marker if different type
        for (Map.Entry<Object, Object> marker : ((Set<Map.Entry<Object, Object>>)markers.entrySet())) {
            Object value = marker.getValue();
            if (value instanceof SketchDtvUser) {
                if (((SketchDtvUser)value).getType() == location.getType()) {
                    Marker mark = (Marker)marker.getKey();
                    // Hidden markers keep their entries in markers, so the map grows with each
                    // update and later scans still visit them.
                    mark.setVisible(false);
                }
            }
        }

        // The new marker is added after the loop, so the same call does not hide it.
        markers.put(googleMap.addMarker(markerOptions), location); // save the associated sketch
   }

}
