/*
 * Content URI of the thumbnails table, with the standard BaseColumns columns.
 */
package oblafen.history;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ThumbnailsContract extends BaseColumns {

    Uri THUMBNAILS_URI = Uri.parse("content://com.meldevo.beam2.history.content/thumbnails");
}
