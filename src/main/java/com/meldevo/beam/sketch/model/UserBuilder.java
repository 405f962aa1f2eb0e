/*
 * Builds a user directive holding a SketchPoints set, which is null until setPoints is called,
 * along with the inherited start time, end time and kind.
 */
package com.meldevo.beam.sketch.model;

public final class UserBuilder extends DirectiveBuilder {

    private SketchPoints points;

    @Override
    public SketchDirective build() {
        return createUser();
    }

    public UserBuilder setPoints(SketchPoints points) {
        this.points = points;
        return this;
    }

    public SketchDtvUser createUser() {
        return new SketchDtvUser(startTime, endTime, kind, points);
    }

}
