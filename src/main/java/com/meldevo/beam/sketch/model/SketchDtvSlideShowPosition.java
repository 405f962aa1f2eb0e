/*
 * Reports the current slideshow position as one int next to the shared directive fields. The
 * position is stored as given with no range check, so zero or negative values pass through
 * unchanged. It crosses a Parcel as long, long, int, int, written and read in the same order, and
 * createRenderer returns null.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 *
 * An SketchDtvSlideShowPosition object specifies the current slideshow position.
 */
public class SketchDtvSlideShowPosition extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvSlideShowPosition> CREATOR = new SlideShowPositionCreator();

    /**
     * Slide Show position.
     */
    private int position;

    private SketchDtvSlideShowPosition() {
    }

    SketchDtvSlideShowPosition(long id, long timestamp, int type, int position) {
        super(id, timestamp, type);

        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeInt(position);
    }

    /**
     * The fourth value read is the position, matching the last write in writeToParcel.
     */
    SketchDtvSlideShowPosition(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
        position = source.readInt();
    }

    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return null;
    }

    @Override
    public String toString() {
        return "SketchDtvSlideShowPosition:  [ " +
                "mId = " + id +
                ", mTimestamp = " + timestamp +
                ", mType = " + type +
                ", mPosition = " + position +
                " ]";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
