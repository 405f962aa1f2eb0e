/*
 * Base for renderers. It keeps the sketch, which subclasses cast to their own model type, and
 * declares draw for Layer canvases and addToMap for GoogleMap objects.
 */
package com.meldevo.beam.sketch.render;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.model.Sketch;

import java.util.HashMap;

public abstract class SketchRenderer {

    protected Sketch sketch;

    public SketchRenderer(Context context, Sketch sketch) {
        this.sketch = sketch;
    }

    public abstract void draw(Layer layer);

    public abstract void addToMap(HashMap markers, GoogleMap googleMap);
}
