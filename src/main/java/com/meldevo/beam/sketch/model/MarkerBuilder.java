/*
 * Builds a marker directive from a title, snippet, point set and marker id. These objects go to
 * SketchDtvMarker together with the inherited start time, end time and kind.
 */
package com.meldevo.beam.sketch.model;

public final class MarkerBuilder extends DirectiveBuilder {

    private SketchTitle title;
    private SketchSnippet snippet;
    private SketchPoints points = null;
    private SketchId markerId;

    @Override
    public SketchDirective build() {
        return createMarker();
    }

    public MarkerBuilder setPoints(SketchPoints points) {
        this.points = points;
        return this;
    }

    public MarkerBuilder setTitle(SketchTitle title) {
        this.title = title;
        return this;
    }

    public MarkerBuilder setSnippet(SketchSnippet snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerBuilder setMarkerId(SketchId markerId) {
        this.markerId = markerId;
        return this;
    }

    /**
     * Any of the four objects left unset is passed as null. The builder keeps references rather
     * than copies, so a later setter call affects only later builds.
     */
    public SketchDtvMarker createMarker() {
        return new SketchDtvMarker(startTime, endTime, kind, title, snippet, points, markerId);
    }

}
