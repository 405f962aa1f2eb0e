/*
 * Finds the image path stored for a call in the enriched call media table of the history provider.
 * Found paths are kept in the shared EnrichedCallTable.imagePathCache, so later lookups for the
 * same call skip the query.
 */
package oblafen.history;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.meldevo.utils.Log;

public final class EnrichedCallMedia implements BaseColumns {

    public static final String TAG = EnrichedCallTable.class.getSimpleName() + "." + EnrichedCallMedia.class.getSimpleName();

    public static final Uri ENRICHED_CALL_MEDIA_URI = Uri.parse("content://com.meldevo.beam2.history.content/enriched_call_media");
    public static final Uri PHONE_MEDIA_URI = Uri.withAppendedPath(ENRICHED_CALL_MEDIA_URI, "phone");

    /**
     * A non-empty cached path is returned without a query. Otherwise the method returns and caches
     * the body of the newest row (highest _ID) of type 4 for this callInfoId. With no such row, or
     * no cursor, nothing is cached.
     */
    public static String getEnrichedImagePath(ContentResolver cr, long callInfoId) {
        String enrichedImagePath = EnrichedCallTable.imagePathCache.get(callInfoId);

        if (!TextUtils.isEmpty(enrichedImagePath)) {
            Log.log(TAG, " getEnrichedImageCall: use the cache image path ", enrichedImagePath);
        } else {
            Cursor c = cr.query(ENRICHED_CALL_MEDIA_URI,
                new String[]{"body"},
                "type=? AND call_info_id=?",
                new String[]{Integer.toString(4), Long.toString(callInfoId)},
                _ID + " DESC");
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        enrichedImagePath = c.getString(0);
                        EnrichedCallTable.imagePathCache.put(callInfoId, enrichedImagePath);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    c.close();
                }
            }

            Log.log(TAG, " getEnrichedImageCall: callInfoId = " + callInfoId + ", file = ", enrichedImagePath);
        }
        
        return enrichedImagePath;
    }

}
