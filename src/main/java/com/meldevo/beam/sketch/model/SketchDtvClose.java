/*
 * Marks a CLOSE directive that carries nothing beyond the shared id, timestamp and type. Those
 * three values are parcelled as two longs then an int and read back by the Parcel constructor in
 * that order. createRenderer returns null, so it has no renderer.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 *
 * An SketchDtvClose object represents a CLOSE directive.
 */
public class SketchDtvClose extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvClose> CREATOR = new CloseCreator();

    private SketchDtvClose() {}

    SketchDtvClose(long id, long timestamp, int type) {
        super(id, timestamp, type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
    }

    SketchDtvClose(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
    }

    @Override
    public int describeContents() { return 0; }

    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return null;
    }
}
