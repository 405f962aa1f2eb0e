/*
 * Parcelable.Creator for SketchDtvMarker. createFromParcel reaches the Parcel constructor through
 * parseParcel, and newArray reaches allocateArray for typed arrays.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MarkerCreator implements Parcelable.Creator {
    @Override
    public SketchDtvMarker createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvMarker[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvMarker parseParcel(Parcel in) {
        return new SketchDtvMarker(in);
    }

    public SketchDtvMarker[] allocateArray(int size) {
        return new SketchDtvMarker[size];
    }
}
