package com.meldevo.beam.sketch.model;

/**
 * Builds a {@link SketchTitle}, a marker's title.
 */
public final class SketchTitleBuilder {

    /**
     * Stays null unless setTitle is called, and is passed to the title unchanged.
     */
    private String title;

    public SketchTitleBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public SketchTitle build() {
        return new SketchTitle(title);
    }
}
