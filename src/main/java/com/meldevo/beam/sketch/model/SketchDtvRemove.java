package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.RemoveRenderer;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 * An SketchDtvRemove object equates to a REMOVE: it names, by its {@link SketchId}, the marker to
 * take off the map.
 */
public class SketchDtvRemove extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvRemove> CREATOR = new RemoveCreator();

    /**
     * The id of the marker to remove; null when none was given.
     */
    private SketchId markerId;

    SketchDtvRemove(long id, long timestamp, int type, SketchId markerId) {
        super(id, timestamp, type);
        this.markerId = markerId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    SketchDtvRemove(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
        markerId = source.readParcelable(SketchId.class.getClassLoader());
    }

    public SketchId getMarkerId() {
        return markerId;
    }

    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return new RemoveRenderer(context, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeParcelable(markerId, 0);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public String toString() {
        return "SketchDtvRemove:  [ mMarkerId = " + markerId + " ]";
    }
}
