/*
 * Parcelable.Creator for SketchDtvRemove. parseParcel calls the type's Parcel constructor, and
 * allocateArray creates the typed array that newArray hands back.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoveCreator implements Parcelable.Creator {
    @Override
    public SketchDtvRemove createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvRemove[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvRemove parseParcel(Parcel in) {
        return new SketchDtvRemove(in);
    }

    public SketchDtvRemove[] allocateArray(int size) {
        return new SketchDtvRemove[size];
    }
}
