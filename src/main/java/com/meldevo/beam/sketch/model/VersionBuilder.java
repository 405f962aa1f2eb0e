/*
 * Builds a version directive carrying an int version number, 0 if never set, together with the
 * inherited start time, end time and kind.
 */
package com.meldevo.beam.sketch.model;

public final class VersionBuilder extends DirectiveBuilder {

    private int version;

    @Override
    public SketchDirective build() {
        return createVersion();
    }

    public VersionBuilder setVersion(int version) {
        this.version = version;
        return this;
    }

    public SketchDtvVersion createVersion() {
        return new SketchDtvVersion(startTime, endTime, kind, version);
    }

}
