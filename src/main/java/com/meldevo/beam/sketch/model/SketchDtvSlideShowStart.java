/*
 * Signals that a slideshow has started and carries only the inherited id, timestamp and type. Its
 * public no-argument constructor leaves id and timestamp at -1 and type at 0. Those values are
 * parcelled as long, long, int and read back in that order.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 *
 * A SketchDtvSlideShowStart object indicates that a slideshow has started.
 */
public class SketchDtvSlideShowStart extends SketchDirective {


    public static final Parcelable.Creator<SketchDtvSlideShowStart> CREATOR = new SlideShowStartCreator();

    public SketchDtvSlideShowStart() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
    }

    SketchDtvSlideShowStart(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return null;
    }
}
