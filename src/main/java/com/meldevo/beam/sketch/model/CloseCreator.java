/*
 * Parcelable.Creator for SketchDtvClose. createFromParcel and newArray forward to parseParcel and
 * allocateArray, which call the Parcel constructor and allocate a typed array.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CloseCreator implements Parcelable.Creator {
    @Override
    public SketchDtvClose createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvClose[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvClose parseParcel(Parcel in) {
        return new SketchDtvClose(in);
    }

    public SketchDtvClose[] allocateArray(int size) {
        return new SketchDtvClose[size];
    }
}
