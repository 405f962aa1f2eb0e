/*
 * Parcelable.Creator for SketchDtvEmpty. createFromParcel delegates to the type's Parcel
 * constructor through parseParcel, and newArray uses allocateArray for sized arrays.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class EmptyCreator implements Parcelable.Creator {
    @Override
    public SketchDtvEmpty createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvEmpty[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvEmpty parseParcel(Parcel in) {
        return new SketchDtvEmpty(in);
    }

    public SketchDtvEmpty[] allocateArray(int size) {
        return new SketchDtvEmpty[size];
    }
}
