/*
 * Parcelable.Creator for SketchDtvSlideShowOption. createFromParcel forwards to parseParcel and
 * its Parcel constructor, and newArray forwards to allocateArray for an array of the requested
 * length.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SlideShowOptionCreator implements Parcelable.Creator {
    @Override
    public SketchDtvSlideShowOption createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvSlideShowOption[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvSlideShowOption parseParcel(Parcel in) {
        return new SketchDtvSlideShowOption(in);
    }

    public SketchDtvSlideShowOption[] allocateArray(int size) {
        return new SketchDtvSlideShowOption[size];
    }
}
