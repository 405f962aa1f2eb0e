package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SketchId through its Parcel constructor. newArray must return an array of exactly the
 * requested size.
 */
final class SketchIdCreator implements Parcelable.Creator {
    @Override
    public SketchId createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchId[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchId parseParcel(Parcel in) {
        return new SketchId(in);
    }

    public SketchId[] allocateArray(int size) {
        return new SketchId[size];
    }
}
