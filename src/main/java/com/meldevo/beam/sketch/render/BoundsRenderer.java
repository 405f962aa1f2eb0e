/*
 * Shows a bounds sketch on the map as a filled polygon, but only for bounds of type 1; local
 * canvas drawing does nothing. The shared markers map holds each map object as a key and its
 * sketch as the value. It is scanned to hide every earlier bounds polygon before the new one is
 * added, so the newest is the only visible bounds polygon among those recorded.
 */
package com.meldevo.beam.sketch.render;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.drawing.PointCodec;
import com.meldevo.beam.sketch.drawing.PointDouble;
import com.meldevo.beam.sketch.model.SketchDtvBounds;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BoundsRenderer extends SketchRenderer {

    public BoundsRenderer(Context context, SketchDtvBounds sketchDtvBounds) {
        super(context, sketchDtvBounds);
    }

    @Override
    public void draw(Layer layer) {
    }

    @Override
    public void addToMap(HashMap markers, GoogleMap googleMap) {
        SketchDtvBounds bounds = (SketchDtvBounds)sketch;

        if (bounds.getType() == 1) {
            PointDouble[] points = PointCodec.decode(bounds.getEncoding(), bounds.getEncodedPoints());

            final PolygonOptions polygonOptions = new PolygonOptions();

            // Each vertex uses x as latitude and y as longitude, in decoded order, so the
            // polygon's outline follows the order of the encoding.
            for (PointDouble point : points)
                polygonOptions.add(new LatLng(point.getX(), point.getY()));

            polygonOptions.strokeColor(Color.parseColor("#6600BCD4"));
            polygonOptions.fillColor(Color.parseColor("#1100BCD4"));

            // mark all others invisible
            for (Map.Entry<Object, Object> marker : ((Set<Map.Entry<Object, Object>>)markers.entrySet())) {
                Object value = marker.getValue();
                if (value instanceof SketchDtvBounds) {
                    // The cast holds because bounds entries are stored with the Polygon returned
                    // by addPolygon as their key. Hidden polygons stay on the map and in markers
                    // rather than being removed.
                    Polygon polygon = (Polygon)marker.getKey();
                    polygon.setVisible(false);
                }
            }
            markers.put(googleMap.addPolygon(polygonOptions), bounds);
        }
    }

}
