/*
 * Holds one title string as a parcelable Sketch, written by writeToParcel and read back by the
 * Parcel constructor in the same single-field order. createRenderer yields null, so it has no
 * renderer of its own.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.render.SketchRenderer;

public class SketchTitle implements Sketch {

    /**
     * The Parcelable convention requires this static field for unparcelling instances.
     */
    public static final Parcelable.Creator CREATOR = new SketchTitleCreator();

    private final String mTitle;

    public String getTitle() {
        return mTitle;
    }

    @Override
    public SketchRenderer createRenderer(Context context) {
        return null;
    }

    SketchTitle(String title) {
        mTitle = title;
    }

    SketchTitle(Parcel in) {
        mTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mTitle);
    }

    @Override
    public String toString() {
        return "SketchTitle:  [ mTitle = " + mTitle + " ]";
    }

}
