/*
 * Carries the slideshow options, here a single download permission held as an int beside the
 * shared directive fields. isAllowDownload reads that int as a flag, while getAllowDownload
 * returns the raw value. The object parcels as long, long, int, int, and createRenderer returns
 * null, so it has no renderer.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 *
 * An SketchDtvSlideShowOption object is used for providing Slide Show options.
 */
public class SketchDtvSlideShowOption extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvSlideShowOption> CREATOR = new SlideShowOptionCreator();
    /**
     * An <code>int</code> flag; 1 allows downloading.
     */
    private int allowDownload;

    private SketchDtvSlideShowOption() {
    }

    SketchDtvSlideShowOption(long id, long timestamp, int type, int allowDownload) {
        super(id, timestamp, type);

        this.allowDownload = allowDownload;
    }

    /**
     * Only the exact value 1 counts as allowed; 0, 2 and -1 all give false.
     */
    public boolean isAllowDownload() {
        // HACK: Used as a boolean
        return allowDownload == 1;
    }

    public int getAllowDownload() {
        return allowDownload;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeInt(allowDownload);
    }

    /**
     * Reads the values in the order writeToParcel writes them, ending with the download flag.
     */
    SketchDtvSlideShowOption(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
        allowDownload = source.readInt();
    }

    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SketchDtvSlideShowOption[ " +
                "mId = " + id +
                ", mTimestamp = " + timestamp +
                ", mType = " + type +
                ", mAllowDownload = " + allowDownload +
                " ]";
    }
}
