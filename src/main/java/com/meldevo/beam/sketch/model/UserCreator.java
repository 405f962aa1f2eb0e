/*
 * Parcelable.Creator for SketchDtvUser. parseParcel runs the type's Parcel constructor, and
 * allocateArray produces the typed arrays that newArray returns.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UserCreator implements Parcelable.Creator {
    @Override
    public SketchDtvUser createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvUser[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvUser parseParcel(Parcel in) {
        return new SketchDtvUser(in);
    }

    public SketchDtvUser[] allocateArray(int size) {
        return new SketchDtvUser[size];
    }
}
