/*
 * Parcelable.Creator for SketchDtvDraw. parseParcel calls the Parcel constructor for one instance,
 * and allocateArray gives newArray its typed array.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DrawCreator implements Parcelable.Creator {
    @Override
    public SketchDtvDraw createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvDraw[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvDraw parseParcel(Parcel in) {
        return new SketchDtvDraw(in);
    }

    public SketchDtvDraw[] allocateArray(int size) {
        return new SketchDtvDraw[size];
    }
}
