package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SketchPoints through its Parcel constructor. newArray must return an array of exactly the
 * requested size.
 */
final class SketchPointsCreator implements Parcelable.Creator {
    @Override
    public SketchPoints createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchPoints[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchPoints parseParcel(Parcel in) {
        return new SketchPoints(in);
    }

    public SketchPoints[] allocateArray(int size) {
        return new SketchPoints[size];
    }
}
