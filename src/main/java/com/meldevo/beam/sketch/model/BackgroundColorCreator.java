/*
 * Android Parcelable.Creator for SketchDtvBackgroundColor. createFromParcel hands the parcel to
 * the type's Parcel constructor through parseParcel, and newArray builds a typed array of the
 * requested size through allocateArray.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BackgroundColorCreator implements Parcelable.Creator {
    @Override
    public SketchDtvBackgroundColor createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvBackgroundColor[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvBackgroundColor parseParcel(Parcel in) {
        return new SketchDtvBackgroundColor(in);
    }

    public SketchDtvBackgroundColor[] allocateArray(int size) {
        return new SketchDtvBackgroundColor[size];
    }
}
