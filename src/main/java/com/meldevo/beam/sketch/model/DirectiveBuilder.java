package com.meldevo.beam.sketch.model;

/**
 * Base builder for Sketch directives; holds the start time, end time and kind shared by all of them.
 */
public abstract class DirectiveBuilder {

    /**
     * Subclasses pass these three fields into every directive they build. Kind stays 0 unless set.
     */
    protected int kind;
    /**
     * Both times stay -1 until set. These setters return void, so they cannot be chained with
     * subclass setters.
     */
    protected long startTime = -1L, endTime = -1L;

    /**
     * Convenience method to set start time.
     *
     * @param startTime the start time of this directive
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Convenience method to set end time.
     *
     * @param endTime the time this directive completes
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Sets the directive id, which the start time carries into the directive.
     *
     * @param id the id of this directive
     */
    public void setId(long id) {
        this.startTime = id;
    }

    /**
     * Sets the directive timestamp, which the end time carries into the directive.
     *
     * @param timestamp the time of this directive
     */
    public void setTimestamp(long timestamp) {
        this.endTime = timestamp;
    }

    /**
     * Set the directive kind.
     *
     * @param directiveKind the kind of directive
     */
    public void setKind(int directiveKind) {
        kind = directiveKind;
    }

    /**
     * Build this DirectiveBuilder.
     * @return the built Sketch directive
     */
    public abstract SketchDirective build();

}
