/*
 * Measures each cached bitmap so that the LruCache limit set by BitmapCache is counted in
 * kilobytes.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache {
    final BitmapCache owner;

    BitmapLruCache(BitmapCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Object key, Object bitmap) {
        return measureBitmap((String) key, (Bitmap) bitmap);
    }

    protected int measureBitmap(String key, Bitmap bitmap) {
        // From API 12 the size is the byte count / 1024, e.g. 100x100 ARGB_8888 is 40000 / 1024 =
        // 39. Older versions return width times height instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount() / 1024;
        }
        return bitmap.getWidth() * bitmap.getHeight();
    }
}
