/*
 * Holds a set of points as one encoded string plus the name of its encoding; nothing here decodes
 * them. It is nested in draw, marker and user directives and parcelled as two strings, encoding
 * first, read back by the Parcel constructor in that order. createRenderer returns null.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 * An SketchPoints contains points, encoded as text with the given encoding.
 */
public class SketchPoints implements Sketch {
    private static final String TAG = SketchPoints.class.getSimpleName();

    public static final Parcelable.Creator<SketchPoints> CREATOR = new SketchPointsCreator();

    /**
     * Package-private with no setters. The Parcel constructor fills both fields, while the
     * no-argument constructor leaves them null.
     */
    String encoding;
    String encodedPoints;

    SketchPoints() {
    }

    public String getEncoding() {
        return encoding;
    }


    public String getEncodedPoints() {
        return encodedPoints;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(encoding);
        dest.writeString(encodedPoints);
    }

    SketchPoints(Parcel source) {
        encoding = source.readString();
        encodedPoints = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * @inheritDoc
     */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return null;
    }


    /**
     * Returns a human-readable description of this object
     * @return A human-readable description of this object.
     */
    @Override
    public String toString() {
        return "SketchPoints:  [ mEncoding = " + encoding + ", mEncodedPoints = " + encodedPoints + " ]";
    }
}
