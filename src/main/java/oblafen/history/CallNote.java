package oblafen.history;

import android.net.Uri;

/**
 * Call notes (text and file notes of an enriched call) are rows of the enriched call media table
 * of type 5 and 6, read through its URI.
 */
public final class CallNote
{
    public static final Uri CALL_NOTE_URI = EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI;

    private CallNote()
    {
    }
}
