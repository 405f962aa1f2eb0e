/*
 * Parcelable.Creator for SketchDtvVersion. createFromParcel forwards to parseParcel and the Parcel
 * constructor, and newArray forwards to allocateArray for sized typed arrays.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class VersionCreator implements Parcelable.Creator {
    @Override
    public SketchDtvVersion createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvVersion[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvVersion parseParcel(Parcel in) {
        return new SketchDtvVersion(in);
    }

    public SketchDtvVersion[] allocateArray(int size) {
        return new SketchDtvVersion[size];
    }
}
