/*
 * Parcelable.Creator for SketchDtvSlideShowPosition. parseParcel builds one instance through the
 * Parcel constructor, and allocateArray allocates the typed array that newArray returns.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SlideShowPositionCreator implements Parcelable.Creator {
    @Override
    public SketchDtvSlideShowPosition createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvSlideShowPosition[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvSlideShowPosition parseParcel(Parcel in) {
        return new SketchDtvSlideShowPosition(in);
    }

    public SketchDtvSlideShowPosition[] allocateArray(int size) {
        return new SketchDtvSlideShowPosition[size];
    }
}
