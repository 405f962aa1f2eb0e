/*
 * Paints the sketch's encoded background image onto layer canvas 0. The bitmap comes from the
 * shared BitmapCache singleton, sized to that canvas. Adding to the map does nothing.
 */
package com.meldevo.beam.sketch.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.beam.sketch.drawing.BitmapCache;
import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundImage;
import com.meldevo.utils.Log;

import java.util.HashMap;

public class BackgroundImageRenderer extends SketchRenderer {

    private static final String TAG = BackgroundImageRenderer.class.getSimpleName();

    public BackgroundImageRenderer(Context context, final SketchDtvBackgroundImage sketchDtvBackgroundImage) {
        super(context, sketchDtvBackgroundImage);
        init();
    }

    public void init() {
    }

    @Override
    public void draw(Layer layer) {
        Log.log(TAG, " draw: mSketch = ", sketch);

        Canvas canvas = layer.getCanvas(0);
        String encodedImage = ((SketchDtvBackgroundImage)sketch).getEncodedImage();
        // The canvas width and height are passed along with the encoded image, so the requested
        // size follows the layer's current size at each draw.
        Bitmap bitmap = BitmapCache.getInstance().getBitmapSize(encodedImage, canvas.getWidth(), canvas.getHeight());
        // A missing or recycled bitmap is skipped silently and canvas 0 stays unchanged; drawing a
        // recycled Bitmap would throw. The image is placed at the top-left corner with no Paint.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public void addToMap(HashMap markers, GoogleMap googleMap) {
    }
}
