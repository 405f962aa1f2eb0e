/*
 * Gives access to a slide-show image sketch's picture at a requested size through the shared
 * BitmapCache, both as a cache key and as a bitmap. Here draw only logs and addToMap does nothing,
 * so the renderer methods themselves paint nothing.
 */
package com.meldevo.beam.sketch.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.beam.sketch.drawing.BitmapCache;
import com.meldevo.beam.sketch.drawing.Layer;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.utils.Log;

import java.util.HashMap;

public class SlideShowImageRenderer extends SketchRenderer {
    private static final String TAG = SlideShowImageRenderer.class.getSimpleName();

    public SlideShowImageRenderer(Context context, SketchDtvSlideShowImage slideShowImage) {
        super(context, slideShowImage);
        init();
    }

    public void init() {
    }

    public String getImagePath(int width, int height) {
        String encodedImage = ((SketchDtvSlideShowImage)sketch).getEncodedImage();
        BitmapCache cache = BitmapCache.getInstance();
        // The key is derived from the cache's hash of the encoded image plus the given width and
        // height, using the same cache instance that getBitmap reads from.
        return cache.sizedKey(cache.hashKey(encodedImage), width, height);
    }

    public Bitmap getBitmap(int width, int height) {
        String encodedImage = ((SketchDtvSlideShowImage)sketch).getEncodedImage();
        return BitmapCache.getInstance().getBitmap(encodedImage, width, height);
    }

    @Override
    public void draw(Layer layer) {
        Log.log(TAG, " draw: mSketch = ", sketch);
    }

    @Override
    public void addToMap(HashMap markers, GoogleMap googleMap) {
    }
}
