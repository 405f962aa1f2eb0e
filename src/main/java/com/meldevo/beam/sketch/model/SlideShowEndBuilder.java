/*
 * Builds a slide-show end directive holding only the inherited start time, end time and kind.
 */
package com.meldevo.beam.sketch.model;

public final class SlideShowEndBuilder extends DirectiveBuilder {

    @Override
    public SketchDirective build() {
        return createSlideShowEnd();
    }

    public SketchDtvSlideShowEnd createSlideShowEnd() {
        return new SketchDtvSlideShowEnd(startTime, endTime, kind);
    }
}
