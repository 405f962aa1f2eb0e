/*
 * Builds a slide-show option directive whose loop flag is stored as an int.
 */
package com.meldevo.beam.sketch.model;

public final class SlideShowOptionBuilder extends DirectiveBuilder {

    private int loop;

    @Override
    public SketchDirective build() {
        return createSlideShowOption();
    }

    public SlideShowOptionBuilder setLoop(boolean loop) {
        // true maps to 1 and false to 0; if setLoop is never called, the value stays 0.
        this.loop = loop ? 1 : 0;
        return this;
    }

    public SketchDtvSlideShowOption createSlideShowOption() {
        return new SketchDtvSlideShowOption(startTime, endTime, kind, loop);
    }

}
