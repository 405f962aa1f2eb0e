/*
 * Parcelable.Creator for SketchDtvSlideShowEnd. Because the Creator type is raw, createFromParcel
 * and newArray can declare concrete return types while delegating to parseParcel and
 * allocateArray.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SlideShowEndCreator implements Parcelable.Creator {
    @Override
    public SketchDtvSlideShowEnd createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvSlideShowEnd[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvSlideShowEnd parseParcel(Parcel in) {
        return new SketchDtvSlideShowEnd(in);
    }

    public SketchDtvSlideShowEnd[] allocateArray(int size) {
        return new SketchDtvSlideShowEnd[size];
    }
}
