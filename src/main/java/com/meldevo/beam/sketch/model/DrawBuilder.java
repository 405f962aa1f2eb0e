/*
 * Builds a draw directive from a color, tool name, width and SketchPoints, passed with the
 * inherited start time, end time and kind to SketchDtvDraw.
 */
package com.meldevo.beam.sketch.model;

public final class DrawBuilder extends DirectiveBuilder {

    private int color = 0;
    private String tool = null;
    private int width;
    /**
     * Fields that are never set reach the directive as their defaults: color and width 0, tool and
     * points null.
     */
    private SketchPoints points = null;

    @Override
    public SketchDirective build() {
        return createDraw();
    }

    public DrawBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public DrawBuilder setTool(String tool) {
        this.tool = tool;
        return this;
    }

    public DrawBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public DrawBuilder setPoints(SketchPoints points) {
        this.points = points;
        return this;
    }

    public SketchDtvDraw createDraw() {
        return new SketchDtvDraw(startTime, endTime, kind, color, tool, width, points);
    }

}
