package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.DrawRenderer;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 *
 * An SketchDtvDraw object represents a DRAW operation, with a width, a color,
 * an erase flag and the points of what is being drawn.
 */
public class SketchDtvDraw extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvDraw> CREATOR = new DrawCreator();

    /**
     * An <code>int</code> representing the width of what is being drawn.
     */
    private int width;
    /**
     * A String color of what is being drawn.
     */
    private String color = null;
    /**
     * An <code>int</code> telling whether this is an erase.
     */
    private int erase;
    /**
     * {@link SketchPoints} consisting of the encoding and encodedPoints. Used to render what is being drawn.
     */
    private SketchPoints points = null;

    private SketchDtvDraw() {
    }

    /**
     * The erase flag is kept as an int, not a boolean, and is passed through unchanged by getErase
     * and by parcelling.
     */
    SketchDtvDraw(long id, long timestamp, int type, int width, String color, int erase, SketchPoints points) {
        super(id, timestamp, type);

        this.width = width;
        this.color = color;
        this.erase = erase;
        this.points = points;
    }

    SketchDtvDraw(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
        width = source.readInt();
        color = source.readString();
        erase = source.readInt();
        // If points was null when written, writeParcelable stores a null marker and this returns
        // null, so getPoints can return null after a round trip.
        points = source.readParcelable(SketchPoints.class.getClassLoader());

    }

    public int getWidth() {
        return width;
    }

    public String getColor() {
        return color;
    }

    public int getErase() {
        return erase;
    }

    public SketchPoints getPoints() {
        return points;
    }


    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return new DrawRenderer(context, this);
    }

    @Override
    public String toString() {
        return "SketchDtvDraw:  [ mWidth = " + width + ", mColor = " + color + ", mIsErase = " + erase + ", mSketchPoints = " + points + " ]";
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is id, timestamp, type, width, color, erase, then the nested points with its
        // class name. The Parcel constructor reads the same sequence.
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeInt(width);
        dest.writeString(color);
        dest.writeInt(erase);
        dest.writeParcelable(points, 0);
    }

    @Override
    public int describeContents() { return 0; }

}
