package com.meldevo.beam.sketch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SketchSnippet through its Parcel constructor. newArray must return an array of exactly the
 * requested size.
 */
final class SketchSnippetCreator implements Parcelable.Creator {
    @Override
    public SketchSnippet createFromParcel(Parcel in) {
        return parseParcel(in);
    }

    @Override
    public SketchSnippet[] newArray(int size) {
        return allocateArray(size);
    }

    public SketchSnippet parseParcel(Parcel in) {
        return new SketchSnippet(in);
    }

    public SketchSnippet[] allocateArray(int size) {
        return new SketchSnippet[size];
    }
}
