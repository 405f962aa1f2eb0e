/*
 * Parcelable.Creator for SketchDtvSlideShowStart. The raw Creator type lets createFromParcel and
 * newArray return concrete types, with the work done in parseParcel and allocateArray.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SlideShowStartCreator implements Parcelable.Creator {
    @Override
    public SketchDtvSlideShowStart createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvSlideShowStart[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvSlideShowStart parseParcel(Parcel in) {
        return new SketchDtvSlideShowStart(in);
    }

    public SketchDtvSlideShowStart[] allocateArray(int size) {
        return new SketchDtvSlideShowStart[size];
    }
}
