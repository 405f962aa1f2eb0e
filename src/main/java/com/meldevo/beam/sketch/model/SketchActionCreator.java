package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SketchAction through its Parcel constructor. newArray must return an array of exactly the
 * requested size.
 */
final class SketchActionCreator implements Parcelable.Creator {
    @Override
    public SketchAction createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchAction[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchAction parseParcel(Parcel in) {
        return new SketchAction(in);
    }

    public SketchAction[] allocateArray(int size) {
        return new SketchAction[size];
    }
}
