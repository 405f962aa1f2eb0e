package com.meldevo.beam.sketch.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meldevo.tool.ImageDiskLoader;
import com.meldevo.utils.Log;

/**
 * Process-wide cache of bitmaps decoded from base64. It holds source bitmaps and scaled bitmaps,
 * three of each.
 */
public class BitmapCache {

    private static final String TAG = BitmapCache.class.getSimpleName();

    /** context to access the resources */
    private final Context context;

    /** source bitmap cache */
    private final BitmapLruCache sourceCache;

    /** scaled bitmap cache */
    private final BitmapLruCache scaledCache;

    /** the singleton instance of the bitmap cache */
    private static BitmapCache instance;

    /**
     * Initiate the singleton instance of the bitmap cache.
     * 
     * @param context
     */
    public static void init(Context context) {
        // Only the first call creates the instance; later contexts are ignored. getInstance()
        // returns null until init() has run.
        if (instance == null) {
            instance = new BitmapCache(context);
        }
    }

    /**
     * @return the singleton instance of bitmap cache.
     */
    public static BitmapCache getInstance() {
        return instance;
    }

    /**
     * Initiate the singleton instance of the bitmap cache.
     * 
     * @param context
     */
    private BitmapCache(Context context) {
        this.context = context;
        sourceCache = new BitmapLruCache(3);
        scaledCache = new BitmapLruCache(3);
    }

    /**
     * Get the scaled size of the bitmap to the maximum size in pixel.
     * 
     * @return the cached bitmap
     */
    public Bitmap getBitmap(String imageBase64, int width, int height) {

        Log.log(TAG, " getBitmap: imageBase64 = ", TextUtils.isEmpty(imageBase64) ? 0 : imageBase64.length());

        long ts = System.currentTimeMillis();
        String key = hashKey(imageBase64);
        Log.log(TAG, " getBitmap: timestamp = ", System.currentTimeMillis() - ts);

        return loadBitmap(key, width, height, imageBase64);

    }

    public Bitmap getBitmapSize(String imageBase64, int width, int height) {

        Log.log(TAG, " getBitmapSize: imageBase64 = ", TextUtils.isEmpty(imageBase64) ? 0 : imageBase64.length());

        long ts = System.currentTimeMillis();
        String key = hashKey(imageBase64);
        Log.log(TAG, " getBitmapSize: timestamp = ", System.currentTimeMillis() - ts);
        Bitmap bitmap = loadBitmap(key, width, height, imageBase64);
        Bitmap sizedBitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            // The result is scaled to exactly width by height, whatever the aspect ratio.
            sizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            bitmap.recycle();
        }
        return sizedBitmap;
    }

    /**
     * Get the hash code of the given base 64 image.
     * 
     * @param imageBase64 the base 64 coded image.
     * @return the hash/key of the image.
     */
    public String hashKey(String imageBase64) {
        return Sha1Util.sha1(imageBase64);
    }

    /**
     * 
     * @param key key to the bitmap
     * @param width width of the available bitmap
     * @param height height of the available bitmap
     * @return the sized key to stored bitmap
     */
    public String sizedKey(String key, int width, int height) {
        StringBuilder builder = new StringBuilder();
        // Example: key "ab12", 640, 480 gives "ab12_640_480".
        builder.append(key).append("_").append(width).append("_").append(height);
        return builder.toString();
    }

    public Bitmap getCachedBitmap(String key) {
        return (Bitmap) scaledCache.get(key);
    }

    /**
     * Looks up the scaled cache, then the source cache, then decodes. Any failure is printed and
     * gives back whatever bitmap is held at that point, possibly null.
     */
    private Bitmap loadBitmap(String key, int width, int height, String imageBase64) {

        Bitmap bitmap = null;

        try {
            // An empty or null image has no hash, so it ends here and returns null.
            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("error key is null");
            }

            String sizeKey = sizedKey(key, width, height);
            bitmap = (Bitmap) scaledCache.get(sizeKey);
            if (bitmap != null && !bitmap.isRecycled()) {
                // return sized bitmap directly.
                return bitmap;
            }

            bitmap = (Bitmap) sourceCache.get(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                // Scaling from a cached source skips filtering.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                scaledCache.put(sizeKey, bitmap);
                return bitmap;
            }

            byte ba[] = android.util.Base64.decode(imageBase64, android.util.Base64.DEFAULT);
            if (ba != null && ba.length > 0) {

                // Get the dimensions of the bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the dimensions, so inSampleSize can be chosen
                // without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(ba, 0, ba.length, options);
                options.inSampleSize = ImageDiskLoader.calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length, options);
                sourceCache.put(key, bitmap);

                if (bitmap.getWidth() > width || bitmap.getHeight() > width) {
                    // Scales so that the longer side equals width. For example, 1600x1200 with
                    // width 800 gives a ratio of 0.5 and a result of 800x600.
                    float ratio = (float) width / Math.max(bitmap.getWidth(), bitmap.getHeight());
                    Bitmap source = bitmap;
                    bitmap = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * ratio), (int) (source.getHeight() * ratio), true);
                    source.recycle();
                }

                scaledCache.put(sizeKey, bitmap);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return bitmap;
    }
}
