/*
 * Receives refresh requests and finished point batches from the sketch canvas.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchPoints;

public interface SketchPointListener {

    void onRefresh();
    void onNewDraw(SketchPoints points);
}
