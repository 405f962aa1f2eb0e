/*
 * Builds an empty directive from only the inherited start time, end time and kind; unset times
 * stay -1.
 */
package com.meldevo.beam.sketch.model;

public final class EmptyBuilder extends DirectiveBuilder {

    @Override
    public SketchDirective build() {
        return createEmpty();
    }

    public SketchDtvEmpty createEmpty() {
        return new SketchDtvEmpty(startTime, endTime, kind);
    }
}
