package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 * An SketchDtvVersion object carries the sketch protocol version a side speaks.
 */
public class SketchDtvVersion extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvVersion> CREATOR = new VersionCreator();

    private int version;

    SketchDtvVersion(long id, long timestamp, int type, int version) {
        super(id, timestamp, type);
        this.version = version;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    SketchDtvVersion(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
        version = source.readInt();
    }

    public int getVersion() {
        return version;
    }

    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        // A version has no renderer, so callers must handle null.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeInt(version);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public String toString() {
        return "SketchDtvVersion:  [ mVersion = " + version + " ]";
    }
}
