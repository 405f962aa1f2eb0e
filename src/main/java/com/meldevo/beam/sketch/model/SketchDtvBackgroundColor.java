/*
 * Carries one background-color directive: the shared id, timestamp and type plus a color kept as
 * the string it arrived in. It crosses a Parcel through writeToParcel and the Parcel constructor,
 * and createRenderer hands the object to a BackgroundColorRenderer.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.BackgroundColorRenderer;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 * An SketchDtvBackgroundColor object specifies the background color.
 */
public class SketchDtvBackgroundColor extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvBackgroundColor> CREATOR = new BackgroundColorCreator();
    /**
     * A String color that represents the background color.
     */
    private String color = null;

    private SketchDtvBackgroundColor() {
    }

    SketchDtvBackgroundColor(long id, long timestamp, int type, String color) {
        super(id, timestamp, type);
        this.color = color;
    }

    /**
     * Reads in the exact order writeToParcel writes: two longs, an int, then the color string.
     * Changing one side without the other misaligns every later read.
     */
    SketchDtvBackgroundColor(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
        color = source.readString();
    }

    public String getColor() {
        return color;
    }

    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return new BackgroundColorRenderer(context, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeString(color);
    }

    @Override
    public int describeContents() { return 0; }
}
