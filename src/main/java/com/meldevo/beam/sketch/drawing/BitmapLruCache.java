package com.meldevo.beam.sketch.drawing;

import android.support.v4.util.LruCache;

/**
 * Custom LRU cache for bitmaps
 * 
 * @see LruCache
 */
class BitmapLruCache extends LruCache {

    /**
     * sizeOf is not overridden, so maxSize counts entries, not bytes.
     */
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

}
