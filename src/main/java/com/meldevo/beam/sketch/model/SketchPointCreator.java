package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SketchPoint through its Parcel constructor. newArray must return an array of exactly the
 * requested size.
 */
final class SketchPointCreator implements Parcelable.Creator {
    @Override
    public SketchPoint createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchPoint[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchPoint parseParcel(Parcel in) {
        return new SketchPoint(in);
    }

    public SketchPoint[] allocateArray(int size) {
        return new SketchPoint[size];
    }
}
