/*
 * Parcelable.Creator for SketchDtvSlideShowImage. parseParcel runs the Parcel constructor for one
 * instance, and allocateArray supplies newArray with typed arrays.
 */
package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SlideShowImageCreator implements Parcelable.Creator {
    @Override
    public SketchDtvSlideShowImage createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchDtvSlideShowImage[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchDtvSlideShowImage parseParcel(Parcel in) {
        return new SketchDtvSlideShowImage(in);
    }

    public SketchDtvSlideShowImage[] allocateArray(int size) {
        return new SketchDtvSlideShowImage[size];
    }
}
