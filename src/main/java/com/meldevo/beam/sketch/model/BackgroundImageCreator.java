/*
 * Parcelable.Creator for SketchDtvBackgroundImage. createFromParcel delegates to parseParcel,
 * which calls the type's Parcel constructor, and newArray delegates to allocateArray for a typed
 * array of the given size.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BackgroundImageCreator implements Parcelable.Creator {
    @Override
    public SketchDtvBackgroundImage createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvBackgroundImage[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvBackgroundImage parseParcel(Parcel in) {
        return new SketchDtvBackgroundImage(in);
    }

    public SketchDtvBackgroundImage[] allocateArray(int size) {
        return new SketchDtvBackgroundImage[size];
    }
}
