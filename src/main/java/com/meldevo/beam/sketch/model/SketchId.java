/*
 * Wraps a UUID string, held in a final field, as a parcelable value nested in other objects such
 * as a marker directive. The string is the only thing written to and read from a Parcel.
 * createRenderer returns null, so the value has no renderer.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 * An SketchId object holds an id, stored as a UUID string.
 */
public class SketchId implements Sketch {

    public static final Parcelable.Creator<SketchId> CREATOR = new SketchIdCreator();

    private final String uuid;

    SketchId(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
    }

    SketchId(Parcel source) {
        this.uuid = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        return "SketchSnippet:  [ mUUID = " + uuid + " ]";
    }
}
