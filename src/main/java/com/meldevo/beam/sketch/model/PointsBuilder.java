/*
 * Collects latitude/longitude pairs in insertion order and builds a SketchPoints holding one
 * encoded string for all of them. countPoints and lastPoint let callers inspect the list while
 * they are still adding points.
 */
package com.meldevo.beam.sketch.model;

import android.text.TextUtils;

import com.meldevo.beam.sketch.drawing.PointCodec;
import com.meldevo.beam.sketch.drawing.PointDouble;

import java.util.LinkedList;

public final class PointsBuilder {

    private final LinkedList<PointDouble> points = new LinkedList<>();
    private String encodedPoints;
    private String encoding = "Base64";

    public PointsBuilder addPoint(double latitude, double longitude) {
        points.add(new PointDouble(latitude, longitude));
        return this;
    }

    public PointsBuilder setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    public PointsBuilder setEncodedPoints(String encoded) {
        this.encodedPoints = encoded;
        return this;
    }

    public int countPoints() {
        return points != null ? points.size() : 0;
    }

    public PointDouble lastPoint() {
        // lastPoint needs at least one point, because LinkedList.getLast throws
        // NoSuchElementException on an empty list.
        return points != null ? points.getLast() : null;
    }

    public SketchPoints build() {
        SketchPoints points = new SketchPoints();
        // A string set through setEncodedPoints takes precedence. Otherwise every added point is
        // encoded together, and the result is kept so a second build skips encoding and ignores
        // newer points.
        if (TextUtils.isEmpty(encodedPoints)) {
            encodedPoints = PointCodec.encode(encoding, this.points);
        }
        points.encodedPoints = encodedPoints;
        points.encoding = encoding;
        return points;
    }

}
