package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for SketchDtvBounds. parseParcel rebuilds one instance through its Parcel
 * constructor, and allocateArray supplies the typed arrays that newArray returns.
 */
final class BoundsCreator implements Parcelable.Creator {
    @Override
    public SketchDtvBounds createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvBounds[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvBounds parseParcel(Parcel in) {
        return new SketchDtvBounds(in);
    }

    public SketchDtvBounds[] allocateArray(int size) {
        return new SketchDtvBounds[size];
    }
}
