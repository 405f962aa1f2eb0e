/*
 * Reads the Android call log through a ContentResolver. It returns the calls before a given time,
 * the calls matching one number, or the id of the newest call, and can delete the whole log. Each
 * query closes its cursor in finally. An exception is printed and the method returns what it had
 * gathered, so a failure looks like fewer calls or none.
 */
package oblafen.history;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;

import java.util.HashMap;

import oblafen.Uri;

public class CallLogReader {

    final static String[] CONTACT_COLUMNS = new String[]{
            "_id",
            "display_name",

            "type",
            "label",

            "number",

            "photo_id",
            "lookup",
    };

    /**
     * Projection shared by every query here; the getColumnIndex lookups below need these columns
     * present.
     */
    private static final String[] CALL_LOG_COLUMNS = new String[]{
            Calls._ID,
            Calls.TYPE,
            Calls.NUMBER,
            Calls.DURATION,
            Calls.DATE
    };

    /**
     * Returns at most limit calls strictly older than earlierThan, keyed by call id in a HashMap,
     * so iteration order is not date order. The LIMIT clause rides on the sort string: limit 20
     * gives "date DESC LIMIT 20", which keeps the 20 newest calls before that time.
     */
    public static HashMap getRecentCalls(ContentResolver cr, int limit, long earlierThan) {

        HashMap calls = new HashMap();
        Cursor c = null;

        try {
            String sel = Calls.DATE + "<" + earlierThan;
            String order = Calls.DATE + " DESC LIMIT " + limit;
            c = cr.query(Calls.CONTENT_URI, CALL_LOG_COLUMNS, sel, null, order);

            if (c != null && c.moveToFirst()) {
                do {
                    CallLogRecord r = new CallLogRecord();
                    r.id = c.getLong(c.getColumnIndex(Calls._ID));
                    r.type = c.getInt(c.getColumnIndex(Calls.TYPE));
                    r.phoneNumber = c.getString(c.getColumnIndex(Calls.NUMBER));
                    r.duration = c.getInt(c.getColumnIndex(Calls.DURATION));
                    r.date = c.getLong(c.getColumnIndex(Calls.DATE));

                    calls.put(r.id, r);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return calls;
    }

    /**
     * Scans the whole log newest first and keeps calls whose number PhoneNumberUtils.compare
     * matches the username part of uri, so differences in formatting such as separators still
     * match. The values are the records' HistoryEntry forms, keyed by call id.
     */
    public static HashMap getCallsForNumber(ContentResolver cr, String uri) {
        HashMap calls = new HashMap();
        Cursor c = null;

        try {
            Uri uriObj = new Uri(uri);
            String userName = uriObj.getUsername();

            String order = Calls.DATE + " DESC";
            c = cr.query(Calls.CONTENT_URI, CALL_LOG_COLUMNS, null, null, order);

            if (c != null && c.moveToFirst()) {
                do {
                    String phoneNumber = c.getString(c.getColumnIndex(Calls.NUMBER));
                    if (PhoneNumberUtils.compare(phoneNumber, userName)) {
                        CallLogRecord r = new CallLogRecord();
                        r.id = c.getLong(c.getColumnIndex(Calls._ID));
                        r.type = c.getInt(c.getColumnIndex(Calls.TYPE));
                        r.phoneNumber = phoneNumber;
                        r.duration = c.getInt(c.getColumnIndex(Calls.DURATION));
                        r.date = c.getLong(c.getColumnIndex(Calls.DATE));
                        calls.put(r.id, r.toHistoryEntry());
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return calls;
    }


    /**
     * Looks only at the newest row of the whole log and returns its id when its number matches
     * remoteUri, otherwise -1. remoteUri is compared as given, without taking its username part as
     * getCallsForNumber does.
     */
    public static long getLatestCallId(ContentResolver cr, String remoteUri) {
        long callId = -1;

        Cursor c = null;
        try {
            String order = Calls.DATE + " DESC";

            c = cr.query(Calls.CONTENT_URI, CALL_LOG_COLUMNS, null, null, order);

            if (c != null) {
                callId = -1;

                if (c.moveToFirst()) {
                    String phoneNumber = c.getString(c.getColumnIndex(Calls.NUMBER));
                    if (PhoneNumberUtils.compare(phoneNumber, remoteUri)) {
                        callId = c.getLong(c.getColumnIndex(Calls._ID));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return callId;
    }

    /**
     * Deletes every row of the call log and returns how many rows were deleted.
     */
    public static int deleteCallLog(ContentResolver cr) {
        return cr.delete(Calls.CONTENT_URI, null, null);
    }

}
