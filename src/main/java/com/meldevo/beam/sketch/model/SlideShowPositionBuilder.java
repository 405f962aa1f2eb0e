/*
 * Builds a slide-show position directive from an int position, which is 0 unless set, plus the
 * inherited start time, end time and kind.
 */
package com.meldevo.beam.sketch.model;

public final class SlideShowPositionBuilder extends DirectiveBuilder {

    private int position = 0;

    @Override
    public SketchDirective build() {
        return createSlideShowPosition();
    }

    public SlideShowPositionBuilder setPosition(int position) {
        this.position = position;
        return this;
    }

    public SketchDtvSlideShowPosition createSlideShowPosition() {
        return new SketchDtvSlideShowPosition(startTime, endTime, kind, position);
    }
}
