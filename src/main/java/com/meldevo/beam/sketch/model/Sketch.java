package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 *
 * Interface for all Sketch objects.
 *
 */
public interface Sketch extends Parcelable {

    /**
     * Create the renderer for this sketch object.
     * @param context The context handed to the renderer.
     * @return The renderer, or <code>null</code> if this object has none.
     */
    public SketchRenderer createRenderer(Context context);
}
