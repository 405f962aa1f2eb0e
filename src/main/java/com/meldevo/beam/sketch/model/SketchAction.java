/*
 * Groups a sequence of sketch directives into one parcelable action. Only the Parcel constructor
 * fills the array, and getDirectives returns that same array, not a copy. createRenderer returns
 * null, so any rendering has to come from the directives' own createRenderer.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.meldevo.beam.sketch.render.SketchRenderer;

/**
 * An SketchAction object holds an array of {@link SketchDirective} s.
 */
public class SketchAction implements Sketch {

    public static final Parcelable.Creator<SketchAction> CREATOR = new SketchActionCreator();

    /**
     * Stays null under the no-argument constructor; only unparcelling fills it.
     */
    SketchDirective[] directives = null;

    SketchAction() {
    }

    SketchAction(Parcel source) {
        // SketchDirective's class loader lets the concrete directive classes in this package be
        // found. Each element is then cast, and one that is not a SketchDirective throws
        // ClassCastException.
        Parcelable[] parcelables = source.readParcelableArray(SketchDirective.class.getClassLoader());
        directives = new SketchDirective[parcelables.length];
        for(int ii = 0; ii < parcelables.length; ++ ii) {
            directives[ii] = (SketchDirective)parcelables[ii];
        }
    }

    public SketchDirective[] getDirectives() {
        return directives;
    }

    /**
     * @inheritDoc
     */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return null;
    }


    /**
     * Returns a human-readable description of this object
     * @return A human-readable description of this object.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (SketchDirective directive : directives) {
            // The separator goes before every entry but the first, so directives A and B give "A,
            // \nB".
            if (text.length() != 0) {
                text.append(", \n");
            }
            text.append(directive);
        }

        return "SketchDtvAction:  [ " + text.toString() + " ]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(directives, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
