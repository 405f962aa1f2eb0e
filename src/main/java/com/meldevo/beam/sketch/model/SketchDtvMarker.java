package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.MarkerRenderer;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 *
 * An SketchDtvMarker object equates to a MARKER.
 * A MARKER operation contains the location at which a marker will appear,
 * as well as a title, snippet, and marker id.
 */
public class SketchDtvMarker extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvMarker> CREATOR = new MarkerCreator();
    /**
     * A {@link SketchTitle} for this marker.
     */
    private SketchTitle title;
    /**
     * A {@link SketchSnippet} for this marker.
     */
    private SketchSnippet snippet;
    /**
     * {@link SketchPoints} consisting of the encoding and encodedPoints. Used to render the marker.
     */
    private SketchPoints points = null;
    /**
     * The {@link SketchId} for this marker.
     */
    private SketchId sketchId;


    private SketchDtvMarker() {
    }

    SketchDtvMarker(long id, long timestamp, int type, SketchTitle title, SketchSnippet snippet, SketchPoints points, SketchId sketchId) {
        super(id, timestamp, type);

        this.title = title;
        this.snippet = snippet;
        this.points = points;
        this.sketchId = sketchId;
    }

    /**
     * The four nested objects are read in the order they were written: title, snippet, points,
     * sketchId. Each uses its own class loader, and any of them comes back null if it was null
     * when written.
     */
    SketchDtvMarker(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
        title = source.readParcelable(SketchTitle.class.getClassLoader());
        snippet = source.readParcelable(SketchSnippet.class.getClassLoader());
        points = source.readParcelable(SketchPoints.class.getClassLoader());
        sketchId = source.readParcelable(SketchId.class.getClassLoader());
    }

    public SketchSnippet getSnippet() {
        return snippet;
    }

    public SketchTitle getTitle() {
        return title;
    }
    
    /**
     * Returns the marker's SketchId, which is separate from the inherited long id set through
     * setId.
     */
    public SketchId getId() {
        return sketchId;
    }

    public SketchPoints getPoints() {
        return points;
    }

    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return new MarkerRenderer(context, this);
    }

    @Override
    public String toString() {
        return "SketchDtvMarker:  [ mSketchPoints = " + points + ", mSketchTitle = " + title + ", mSketchSnippet = " + snippet + ", mSketchId = " + sketchId + " ]";
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        // writeParcelable records each object's class name so the reader can find that class's
        // CREATOR. Keep this order in step with the Parcel constructor.
        dest.writeParcelable(title, 0);
        dest.writeParcelable(snippet, 0);
        dest.writeParcelable(points, 0);
        dest.writeParcelable(sketchId, 0);
    }

    @Override
    public int describeContents() { return 0; }
}
