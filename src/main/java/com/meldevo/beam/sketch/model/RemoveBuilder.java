/*
 * Builds a SketchDtvRemove from the inherited start time, end time and kind plus a marker id.
 */
package com.meldevo.beam.sketch.model;

public final class RemoveBuilder extends DirectiveBuilder {

    private SketchId markerId;

    @Override
    public SketchDirective build() {
        return createRemove();
    }

    /**
     * Returns void, so unlike the other setters this call cannot be chained.
     */
    public void setMarkerId(SketchId markerId) {
        this.markerId = markerId;
    }

    public SketchDtvRemove createRemove() {
        return new SketchDtvRemove(startTime, endTime, kind, markerId);
    }
}
