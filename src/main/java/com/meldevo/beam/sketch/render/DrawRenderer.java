/*
 * Renders a freehand stroke sketch in two ways: as a path on layer canvas 1, and as a polyline on
 * a map. The Paint is built once in init from the sketch's colour and width; the constructor calls
 * init, and draw depends on that order. Both outputs decode the same encoded points through
 * PointCodec.
 */
package com.meldevo.beam.sketch.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.drawing.PointCodec;
import com.meldevo.beam.sketch.drawing.PointDouble;
import com.meldevo.beam.sketch.model.SketchDtvDraw;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.utils.Log;

import java.util.HashMap;

public class DrawRenderer extends SketchRenderer {
    private static final String TAG = DrawRenderer.class.getSimpleName();

    /**
     * Round-joined, round-capped stroke Paint whose width is the sketch's width in canvas pixels.
     */
    private Paint paint;
    private Path path;

    public DrawRenderer(Context context, SketchDtvDraw sketchDtvDraw) {
        super(context, sketchDtvDraw);
        init();
    }

    public void init() {
        SketchDtvDraw draw = (SketchDtvDraw)sketch;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.parseColor(draw.getColor()));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(draw.getWidth());

        path = new Path();
    }

    @Override
    public void draw(Layer layer) {

        Canvas canvas = layer.getCanvas(1);
        SketchDtvDraw draw = (SketchDtvDraw)sketch;

        // Each coordinate is multiplied by the shorter canvas side. For example, a 1080x1920
        // canvas gives scale 1080, so point (0.5, 0.25) lands at (540, 270).
        int scale = Math.min(canvas.getWidth(), canvas.getHeight());

        SketchPoints points = draw.getPoints();
        PointDouble[] pointDoubles = PointCodec.decode(points.getEncoding(), points.getEncodedPoints());

        Log.log(TAG, " onDraw: pointDoubles = [ ", (pointDoubles==null ? null: TextUtils.join(", ", pointDoubles)) + " ]");

        if (pointDoubles.length>0) {
            PointDouble startPoint = pointDoubles[0];
            // Stays true only while every later point equals the first; a single point also leaves
            // it true.
            boolean dot = true;
            path.moveTo((float)(startPoint.getX()*scale), (float)(startPoint.getY()*scale));
            for (int i=1;i<pointDoubles.length;i++) {
                PointDouble p = pointDoubles[i];
                path.lineTo((float)(p.getX()*scale), (float)(p.getY()*scale));
                dot &= (startPoint.getX() == p.getX()) && (startPoint.getY() == p.getY());
            }

            // A stroke with no movement goes through drawPoint instead of drawPath. With the round
            // cap, that marks a dot as wide as the stroke.
            if (dot) {
                canvas.drawPoint((float) (startPoint.getX() * scale), (float)(scale*startPoint.getY()), paint);
            } else
                canvas.drawPath(path, paint);
        }
    }

    @Override
    public void addToMap(HashMap markers, GoogleMap googleMap) {
        SketchDtvDraw draw = (SketchDtvDraw)sketch;

        SketchPoints points = draw.getPoints();
        PointDouble[] pointDoubles = PointCodec.decode(points.getEncoding(), points.getEncodedPoints());

        PolylineOptions polylineOptions = new PolylineOptions();
        // Unlike draw, the map uses the raw decoded values, with x as latitude and y as longitude.
        // The polyline is recorded in markers against this sketch.
        for (PointDouble pd : pointDoubles)
            polylineOptions.add(new LatLng(pd.getX(), pd.getY()));
        polylineOptions.color(Color.parseColor(draw.getColor()));
        polylineOptions.width(draw.getWidth());
        markers.put(googleMap.addPolyline(polylineOptions), draw);
    }


}
