/*
 * Holds string keys for intent extras: media row ID, enriched-notification media.
 */
package oblafen.callsharing;

public final class IntentExtras {

    public static String extraMediaRowId = "com.meldevo.beam.EXTRA_MEDIA_ROW_ID";
    public static String enrichedNotificationMedia = "com.meldevo.beam.ENRICHED_NOTIFICATION_MEDIA";
}
