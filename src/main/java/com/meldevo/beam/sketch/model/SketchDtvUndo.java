/*
 * Represents an UNDO directive whose only data are the inherited id, timestamp and type.
 * writeToParcel emits two longs and an int, and the Parcel constructor reads them back in that
 * order, so both must change together. createRenderer returns null.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 *
 * An SketchDtvUndo object represents an UNDO directive.
 */
public class SketchDtvUndo extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvUndo> CREATOR = new UndoCreator();

    private SketchDtvUndo() {

    }

    SketchDtvUndo(long id, long timestamp, int type) {
        super(id, timestamp, type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
    }

    SketchDtvUndo(Parcel source) {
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
