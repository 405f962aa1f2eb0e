package com.meldevo.beam.sketch.model;

import android.os.Parcelable;

/**
 * Base class for all sketch directive objects.
 */
public abstract class SketchDirective implements Parcelable, Sketch {
    /**
     * The id of this directive.
     */
    protected long id = -1;
    /**
     * The timestamp of this directive.
     */
    protected long timestamp = -1;
    /**
     * An <code>int</code> used for defining the specific type of this object.
     */
    protected int type;

    /**
     * Without arguments, id and timestamp stay -1 and type stays 0 until they are set or read from
     * a Parcel.
     */
    protected SketchDirective() {
    }

    /**
     * Every subclass parcels these three fields first, in this order: id, timestamp, type.
     */
    protected SketchDirective(long id, long timestamp, int type){
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
