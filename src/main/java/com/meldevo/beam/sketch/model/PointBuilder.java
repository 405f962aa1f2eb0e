/*
 * Produces a SketchPoint holding one encoded position and the name of its encoding, which is the
 * encoding field's initial value unless setEncoding replaces it.
 */
package com.meldevo.beam.sketch.model;

import android.text.TextUtils;

import com.meldevo.beam.sketch.drawing.PointCodec;
import com.meldevo.beam.sketch.drawing.PointDouble;

import java.util.LinkedList;

public final class PointBuilder {

    private double latitude, longitude;
    private String encoded;
    private String encoding = "Base64";

    public PointBuilder setEncoded(String encoded) {
        this.encoded = encoded;
        return this;
    }

    public PointBuilder setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    public SketchPoint build() {
        SketchPoint point = new SketchPoint();
        // When no encoded string has been set, the builder's latitude and longitude are wrapped in
        // a one-element list for PointCodec. The result is then stored in the field, so later
        // builds reuse it.
        if (TextUtils.isEmpty(encoded)) {
            LinkedList<PointDouble> points = new LinkedList<>();
            points.add(new PointDouble(latitude, longitude));
            encoded = PointCodec.encode(encoding, points);
        }
        point.encodedPoint = encoded;
        point.encoding = encoding;
        return point;
    }

}
