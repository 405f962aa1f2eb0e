package com.meldevo.beam.sketch.model;

/**
 * Builds a {@link SketchSnippet}, a marker's snippet; its text is set with setTitle, like the
 * snippet's own getTitle.
 */
public final class SketchSnippetBuilder {

    /**
     * Stays null unless setTitle is called, and is passed to the snippet unchanged.
     */
    private String title;

    public SketchSnippetBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public SketchSnippet build() {
        return new SketchSnippet(title);
    }
}
