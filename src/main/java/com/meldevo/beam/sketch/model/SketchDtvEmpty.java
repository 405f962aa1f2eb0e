/*
 * Represents an EMPTY directive with no payload of its own. Only the inherited id, timestamp and
 * type go into and come out of a Parcel, written and read in the same long, long, int order.
 * createRenderer returns null, giving it no renderer.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 *
 * An SketchDtvEmpty object represents an EMPTY directive.
 */
public class SketchDtvEmpty extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvEmpty> CREATOR = new EmptyCreator();

    private SketchDtvEmpty() {
    }

    SketchDtvEmpty(long id, long timestamp, int type) {
        super(id, timestamp, type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
    }

    SketchDtvEmpty(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return null;
    }
}
