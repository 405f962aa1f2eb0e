/*
 * Signals the end of a slideshow and holds no data beyond the inherited id, timestamp and type.
 * writeToParcel and the Parcel constructor move those three values as long, long, int and must
 * keep that order. createRenderer returns null, so it has no renderer.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 *
 * A SketchDtvSlideShowEnd object indicates that a slideshow has ended.
 */
public class SketchDtvSlideShowEnd extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvSlideShowEnd> CREATOR = new SlideShowEndCreator();

    private SketchDtvSlideShowEnd() {
    }

    SketchDtvSlideShowEnd(long id, long timestamp, int type) {
        super(id, timestamp, type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
    }

    SketchDtvSlideShowEnd(Parcel source) {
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
