/*
 * Builds a bounds directive either from an already encoded string or from points added one by one.
 * When no string was set, PointCodec encodes the points under the encoding name held in the
 * encoding field.
 */
package com.meldevo.beam.sketch.model;

import android.text.TextUtils;

import com.meldevo.beam.sketch.drawing.PointCodec;
import com.meldevo.beam.sketch.drawing.PointDouble;

import java.util.LinkedList;

public final class BoundsBuilder extends DirectiveBuilder {

    private String encodedBounds, encoding = "Base64";
    private final LinkedList<PointDouble> points = new LinkedList<>();

    @Override
    public SketchDirective build() {
        return createBounds();
    }

    public BoundsBuilder addPoint(double latitude, double longitude) {
        points.add(new PointDouble(latitude, longitude));
        return this;
    }

    public BoundsBuilder setEncodedBounds(String encodedBounds) {
        this.encodedBounds = encodedBounds;
        return this;
    }

    public SketchDtvBounds createBounds() {
        SketchDtvBounds bounds = new SketchDtvBounds(startTime, endTime, kind, encoding, encodedBounds);
        // TextUtils.isEmpty is true for both null and zero-length strings, so an explicitly set
        // string wins. The encoded result is written back into the field, so a later build reuses
        // it even if points were added in between.
        if (TextUtils.isEmpty(encodedBounds))
            encodedBounds = PointCodec.encode(encoding, points);
        bounds.encodedPoints = encodedBounds;
        return bounds;
    }

}
