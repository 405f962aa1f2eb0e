package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SketchTitle through its Parcel constructor. newArray must return an array of exactly the
 * requested size.
 */
final class SketchTitleCreator implements Parcelable.Creator {
    @Override
    public SketchTitle createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchTitle[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchTitle parseParcel(Parcel in) {
        return new SketchTitle(in);
    }

    public SketchTitle[] allocateArray(int size) {
        return new SketchTitle[size];
    }
}
