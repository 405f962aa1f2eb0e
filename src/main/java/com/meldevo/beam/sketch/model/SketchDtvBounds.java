package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.BoundsRenderer;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 *
 * An SketchDtvBounds object specifies bounds as encoded points.
 */
public class SketchDtvBounds extends SketchDirective {
    private static final String TAG = SketchPoints.class.getSimpleName();

    public static final Parcelable.Creator<SketchDtvBounds> CREATOR = new BoundsCreator();

    /**
     * A String specifying the encoding that was used for the points.
     */
    private String encoding;
    /**
     * The points of the bounds, encoded with the encoding defined in {@link #getEncoding()}.
     */
    String encodedPoints;

    private SketchDtvBounds() {
    }

    /**
     * The encoding and the encoded points are kept as two plain strings, not a nested
     * SketchPoints, so they are parcelled inline.
     */
    SketchDtvBounds(long id, long timestamp, int type, String encoding, String encodedPoints) {
        super(id, timestamp, type);

        this.encoding = encoding;
        this.encodedPoints = encodedPoints;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getEncodedPoints() {
        return encodedPoints;
    }

    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return new BoundsRenderer(context, this);
    }

    /**
     * Returns a human-readable description of this object
     * @return A human-readable description of this object.
     */
    @Override
    public String toString() {
        // The whole encoded points string is printed, so the output grows with the number of
        // points.
        return "SketchDtvBounds:  [ mEncodedPoints = " + encodedPoints + ", mEncoding = " + encoding + " ]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        // Encoding comes before the points here and in the Parcel constructor, so both sides must
        // change together.
        dest.writeString(encoding);
        dest.writeString(encodedPoints);
    }

    SketchDtvBounds(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
        encoding = source.readString();
        encodedPoints = source.readString();
    }

    @Override
    public int describeContents() { return 0; }
}
