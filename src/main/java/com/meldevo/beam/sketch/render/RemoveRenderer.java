/*
 * Hides an earlier map marker named by a remove sketch. It scans the shared markers map for a
 * marker sketch whose UUID matches the remove sketch's marker id. The marker is made invisible
 * rather than taken off the map, and its entry stays in markers.
 */
package com.meldevo.beam.sketch.render;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchDtvRemove;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RemoveRenderer  extends SketchRenderer {
    public RemoveRenderer(Context context, SketchDtvRemove sketchDtvRemove) {
        super(context, sketchDtvRemove);

    }

    @Override
    public void draw(Layer layer) {
    }

    @Override
    public void addToMap(HashMap markers, GoogleMap googleMap) {
        Marker marker = findMarker(markers);
        if (marker!=null)
            marker.setVisible(false);
    }

    private Marker findMarker(HashMap markers) {
        SketchDtvRemove remove = (SketchDtvRemove)sketch;

        for (Map.Entry<Object, Object> marker : ((Set<Map.Entry<Object, Object>>)markers.entrySet())) {
            Object value = marker.getValue();
            if (value instanceof SketchDtvMarker) {
                // UUIDs compare case-insensitively, and the first match in the HashMap's iteration
                // order is returned. When nothing matches, null is returned and nothing changes.
                if (((SketchDtvMarker)value).getId().getUuid().equalsIgnoreCase(remove.getMarkerId().getUuid())) {
                    return (Marker) marker.getKey();
                }
            }
        }
        return null;
    }
}
