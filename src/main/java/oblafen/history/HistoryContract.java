/*
 * Content URIs of the history provider: the full history at the history path, plus preview
 * variants under the same authority named for what they select. Implementing BaseColumns gives the
 * contract the _ID and _COUNT column names.
 */
package oblafen.history;

import android.net.Uri;
import android.provider.BaseColumns;

public class HistoryContract implements BaseColumns {

    public static final Uri HISTORY_URI = Uri.parse("content://com.meldevo.beam2.history.content/history");
    public static final Uri HISTORY_PREVIEW_URI = Uri.parse("content://com.meldevo.beam2.history.content/history_preview");
    public static final Uri HISTORY_PREVIEW_NO_MMS_URI = Uri.parse("content://com.meldevo.beam2.history.content/history_preview_no_mms");
    public static final Uri HISTORY_PREVIEW_MMS_ONLY_URI = Uri.parse("content://com.meldevo.beam2.history.content/history_preview_mms_only");
    public static final Uri HISTORY_PREVIEW_GROUP_URI = Uri.parse("content://com.meldevo.beam2.history.content/history_preview_group");

    public static final Uri HISTORY_BLOCKED_PREVIEW_URI = Uri.parse("content://com.meldevo.beam2.history.content/history_blocked_preview");
}
