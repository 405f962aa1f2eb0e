/*
 * Builds a background-color directive: the color string, null unless set, goes with the start
 * time, end time and kind inherited from DirectiveBuilder into a SketchDtvBackgroundColor.
 */
package com.meldevo.beam.sketch.model;

public final class BackgroundColorBuilder extends DirectiveBuilder {

    private String color = null;

    @Override
    public SketchDirective build() {
        return createBackgroundColor();
    }

    public BackgroundColorBuilder setColor(String color) {
        this.color = color;
        return this;
    }

    public SketchDtvBackgroundColor createBackgroundColor() {
        return new SketchDtvBackgroundColor(startTime, endTime, kind, color);
    }

}
