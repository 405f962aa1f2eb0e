/*
 * Builds a close directive carrying only the inherited start time, end time and kind; unset times
 * arrive as -1.
 */
package com.meldevo.beam.sketch.model;

public final class CloseBuilder extends DirectiveBuilder {

    @Override
    public SketchDirective build() {
        return createClose();
    }

    public SketchDtvClose createClose() {
        return new SketchDtvClose(startTime, endTime, kind);
    }
}
