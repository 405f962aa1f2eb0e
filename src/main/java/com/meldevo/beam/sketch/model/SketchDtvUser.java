/*
 * Carries a user's location as a nested SketchPoints value next to the shared directive fields.
 * createRenderer passes the object to a UserLocationRenderer. writeToParcel and the Parcel
 * constructor write and read the points as a nested parcelable after the id, timestamp and type.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;
import com.meldevo.beam.sketch.render.UserLocationRenderer;

/**
 *
 * An SketchDtvUser object represents the location of a user, given as {@link SketchPoints}.
 */
public class SketchDtvUser extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvUser> CREATOR = new UserCreator();
    /**
     * {@link SketchPoints} consisting of the encoding and encodedPoints. Used to render the user location.
     */
    private SketchPoints points = null;

    private SketchDtvUser() {
    }

    SketchDtvUser(long id, long timestamp, int type, SketchPoints points) {
        super(id, timestamp, type);
        this.points = points;
    }

    SketchDtvUser(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
        // SketchPoints' class loader lets the nested object be rebuilt. It must be read last
        // because writeToParcel writes it last.
        points = source.readParcelable(SketchPoints.class.getClassLoader());

    }


    public SketchPoints getPoints() {
        return points;
    }


    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return new UserLocationRenderer(context, this);
    }

    @Override
    public String toString() {
        // The points appear through their own toString, which shows the encoding and the encoded
        // text; a null points value prints as null.
        return "SketchDtvUser:  [ mSketchPoints = " + points + " ]";
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeParcelable(points, 0);
    }

    @Override
    public int describeContents() { return 0; }

}
