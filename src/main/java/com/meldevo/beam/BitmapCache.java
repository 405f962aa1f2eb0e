/*
 * Stores bitmaps under string keys in an LRU cache that evicts the least recently used ones;
 * putBitmap only adds keys not yet present.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public class BitmapCache {
    private LruCache cache;

    public BitmapCache() {
        // The limit is in kilobytes: a 64 MB heap gives 65536 / 8 = 8192.
        this.cache = new BitmapLruCache(this, (int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && getBitmap(key) == null) {
            this.cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key) {
        return !TextUtils.isEmpty(key) ? (Bitmap) this.cache.get(key) : null;
    }
}
