/*
 * Builds an undo directive carrying only the inherited start time, end time and kind.
 */
package com.meldevo.beam.sketch.model;

public final class UndoBuilder extends DirectiveBuilder {

    @Override
    public SketchDirective build() {
        return createUndo();
    }

    public SketchDtvUndo createUndo() {
        return new SketchDtvUndo(startTime, endTime, kind);
    }
}
