/*
 * Fills layer canvas 0 with one solid colour parsed from the sketch's colour string. It only
 * paints locally and adds nothing to the map.
 */
package com.meldevo.beam.sketch.render;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundColor;

import java.util.HashMap;

public class BackgroundColorRenderer extends SketchRenderer {
    private static final String TAG = BackgroundColorRenderer.class.getSimpleName();

    public BackgroundColorRenderer(Context context, SketchDtvBackgroundColor sketchDtvBackgroundColor) {
        super(context, sketchDtvBackgroundColor);
        init();
    }

    public void init() {
    }

    @Override
    public void draw(Layer layer) {
        SketchDtvBackgroundColor backgroundColor = (SketchDtvBackgroundColor) sketch;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. drawColor
        // covers the whole canvas, replacing whatever canvas 0 already held.
        layer.getCanvas(0).drawColor(Color.parseColor(backgroundColor.getColor()));
    }

    @Override
    public void addToMap(HashMap markers, GoogleMap googleMap) {
    }

}
