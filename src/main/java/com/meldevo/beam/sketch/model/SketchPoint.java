package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 * An SketchPoint contains one point, encoded as text with the given encoding.
 */
public class SketchPoint implements Sketch {

    public static final Parcelable.Creator<SketchPoint> CREATOR = new SketchPointCreator();


    /**
     * These package-private fields are filled directly by code in this package after the no-arg
     * constructor.
     */
    String encoding;
    String encodedPoint;

    SketchPoint() {
    }

    public String getEncodedPoint() {
        return encodedPoint;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * @inheritDoc
     */
    @Override
    public SketchRenderer createRenderer(Context context) {
        // A single point has no renderer, so callers must handle null.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encoding comes before the encoded point here and in the Parcel constructor, so both
        // sides must change together.
        dest.writeString(encoding);
        dest.writeString(encodedPoint);
    }

    SketchPoint(Parcel source) {
        encoding = source.readString();
        encodedPoint = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Returns a human-readable description of this object
     * @return A human-readable description of this object.
     */
    @Override
    public String toString() {
        return "SketchPoint:  [ mEncoding = " + encoding + ", mEncodedPoint = " + encodedPoint + " ]";
    }
}
