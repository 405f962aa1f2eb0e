/*
 * Parcelable.Creator for SketchDtvUndo. createFromParcel calls the Parcel constructor through
 * parseParcel, and newArray calls allocateArray.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UndoCreator implements Parcelable.Creator {
    @Override
    public SketchDtvUndo createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvUndo[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvUndo parseParcel(Parcel in) {
        return new SketchDtvUndo(in);
    }

    public SketchDtvUndo[] allocateArray(int size) {
        return new SketchDtvUndo[size];
    }
}
