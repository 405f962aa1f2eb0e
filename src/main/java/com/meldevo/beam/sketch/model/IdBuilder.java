package com.meldevo.beam.sketch.model;

/**
 * Builds a {@link SketchId} from its UUID string.
 */
public final class IdBuilder {

    /**
     * Stays null unless setUuid is called, and is passed to the id unchanged.
     */
    private String uuid;

    public IdBuilder setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public SketchId build() {
        return new SketchId(uuid);
    }
}
