package oblafen.history;

import android.net.Uri;

/**
 * The enriched call media table under the name the status bar reads it by.
 */
public final class EnrichedCallMediaTable
{
    public static final Uri CONTENT_URI = EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI;

    private EnrichedCallMediaTable()
    {
    }
}
