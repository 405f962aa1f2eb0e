/*
 * A plain LruCache whose size limit is set by the constructor.
 */
package oblafen.history;

import android.support.v4.util.LruCache;

class ThumbnailLruCache extends LruCache {

    public ThumbnailLruCache(int maxSize) {
        super(maxSize);
    }
}
