package com.meldevo.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.history.HistoryEntry;

/**
 * Queries over the device's SMS and MMS stores together: unread counts per thread, the
 * one-to-one conversations as history entries, finding and deleting threads.
 */
public class MmsSmsHelper {

    private static final Uri SMS_URI = Uri.parse("content://sms/");
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
    private static final Uri MMS_URI = Uri.parse("content://mms/");
    private static final Uri MMS_INBOX_URI = Uri.parse("content://mms/inbox");

    /**
     * Marker content of a conversation whose last message is an MMS without text.
     */
    private static final String MMS_MARKER = "~?534532#~MMS";

    private MmsSmsHelper() {
    }

    /**
     * Unread SMS per thread: thread id (as a string) to count. Threads with none are left out.
     */
    public static Map<String, Integer> getUnreadMsgCountMap(Context context) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        Cursor c = query(context.getContentResolver(), SMS_INBOX_URI, new String[]{"thread_id"}, "read=?", new String[]{"0"}, null);
        if (c == null) return map;
        try {
            while (c.moveToNext()) {
                String threadId = c.getString(0);
                if (threadId == null) continue;
                Integer n = map.get(threadId);
                map.put(threadId, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
            }
        } finally {
            c.close();
        }
        return map;
    }

    /**
     * Unread MMS per thread: thread id (as an Integer) to count. Without group MMS, threads of
     * several addresses are left out.
     */
    public static Map<Integer, Integer> getUnreadMmsCountMap(Context context, boolean groupMmsEnabled) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        ContentResolver resolver = context.getContentResolver();
        Cursor c = query(resolver, MMS_INBOX_URI, new String[]{"thread_id"}, "read=?", new String[]{"0"}, null);
        if (c == null) return map;
        try {
            while (c.moveToNext()) {
                if (c.isNull(0)) continue;
                int threadId = c.getInt(0);
                if (!groupMmsEnabled) {
                    ThreadAddresses t = SmsAddressCache.getInstance().getThreadAddress(null, resolver, String.valueOf(threadId));
                    if (t != null && t.hasMultipleAddresses()) continue;
                }
                Integer n = map.get(Integer.valueOf(threadId));
                map.put(Integer.valueOf(threadId), Integer.valueOf(n == null ? 1 : n.intValue() + 1));
            }
        } finally {
            c.close();
        }
        return map;
    }

    /**
     * Unread SMS and MMS of one thread together.
     */
    public static int getUnreadCountForThread(Context context, long threadId) {
        ContentResolver resolver = context.getContentResolver();
        String[] args = new String[]{"0", String.valueOf(threadId)};
        return count(resolver, SMS_INBOX_URI, "read=? AND thread_id=?", args)
                + count(resolver, MMS_INBOX_URI, "read=? AND thread_id=?", args);
    }

    /**
     * The thread of the most recent SMS whose address ends with the number, or null.
     */
    public static String findThreadId(ContentResolver resolver, String number) {
        if (TextUtils.isEmpty(number)) return null;
        Cursor c = query(resolver, SMS_URI, new String[]{"thread_id"}, "address LIKE ?", new String[]{"%" + number}, "date DESC");
        if (c == null) return null;
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Deletes every SMS and MMS of the thread.
     */
    public static void deleteThreadMessages(ContentResolver resolver, String threadId) {
        if (TextUtils.isEmpty(threadId)) return;
        String[] args = new String[]{threadId};
        int sms = delete(resolver, SMS_URI, "thread_id=?", args);
        int mms = delete(resolver, MMS_URI, "thread_id=?", args);
        Log.log("MmsSmsHelper: deleteThreadMessages: threadId=", threadId, " sms=", sms, " mms=", mms);
    }

    /**
     * Deletes every SMS and MMS of the device.
     */
    public static void deleteAllMmsSms(ContentResolver resolver) {
        int sms = delete(resolver, SMS_URI, null, null);
        int mms = delete(resolver, MMS_URI, null, null);
        Log.log("MmsSmsHelper: deleteAllMmsSms: sms=", sms, " mms=", mms);
    }

    /**
     * One history entry per one-to-one thread, for its latest SMS or MMS: remote uri
     * "tel:<address>", type TYPE_CALL as the SMS entries have, row id the thread id.
     */
    public static ArrayList getAllConversations(OblafenClient oblafenClient, ContentResolver resolver) {
        Map latest = new HashMap();
        collectLatest(resolver, SMS_URI, new String[]{"thread_id", "address", "body", "date", "type", "read"}, false, latest);
        collectLatest(resolver, MMS_URI, new String[]{"thread_id", "date", "msg_box", "read"}, true, latest);

        ArrayList list = new ArrayList(latest.size());
        for (Iterator i = latest.values().iterator(); i.hasNext(); ) {
            HistoryEntry entry = (HistoryEntry) i.next();
            String threadId = String.valueOf(entry.rowId);
            ThreadAddresses t = SmsAddressCache.getInstance().getThreadAddress(oblafenClient, resolver, threadId);
            String address = t != null ? t.getFirstAddress() : null;
            if (t != null && t.hasMultipleAddresses()) continue;
            if (address == null) {
                // an SMS carries its own address
                address = entry.remoteUri;
            }
            if (TextUtils.isEmpty(address)) continue;
            entry.remoteUri = "tel:" + address;
            list.add(entry);
        }
        return list;
    }

    private static void collectLatest(ContentResolver resolver, Uri uri, String[] projection, boolean isMms, Map latest) {
        Cursor c = query(resolver, uri, projection, null, null, null);
        if (c == null) return;
        try {
            while (c.moveToNext()) {
                if (c.isNull(0)) continue;
                long threadId = c.getLong(0);
                long date;
                HistoryEntry entry = new HistoryEntry();
                entry.rowId = threadId;
                entry.type = HistoryEntry.TYPE_CALL;
                entry.errorCode = 10;
                if (isMms) {
                    // MMS dates are in seconds
                    date = c.getLong(1) * 1000L;
                    entry.content = MMS_MARKER;
                    entry.isOutgoing = c.getInt(2) == Telephony.Mms.MESSAGE_BOX_SENT;
                    entry.isRead = c.getInt(3) != 0;
                } else {
                    entry.remoteUri = c.getString(1);
                    entry.content = c.getString(2);
                    date = c.getLong(3);
                    entry.isOutgoing = c.getInt(4) != Telephony.Sms.MESSAGE_TYPE_INBOX;
                    entry.isRead = c.getInt(5) != 0;
                }
                entry.timestamp = date;
                Long key = Long.valueOf(threadId);
                HistoryEntry old = (HistoryEntry) latest.get(key);
                if (old == null || old.timestamp < date) {
                    if (old != null && entry.remoteUri == null) entry.remoteUri = old.remoteUri;
                    latest.put(key, entry);
                } else if (old.remoteUri == null) {
                    old.remoteUri = entry.remoteUri;
                }
            }
        } finally {
            c.close();
        }
    }

    private static int count(ContentResolver resolver, Uri uri, String where, String[] args) {
        Cursor c = query(resolver, uri, new String[]{"_id"}, where, args, null);
        if (c == null) return 0;
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String where, String[] args, String order) {
        try {
            return resolver.query(uri, projection, where, args, order);
        } catch (Exception e) {
            Log.logException(e, "MmsSmsHelper: query failed: ", String.valueOf(uri));
            return null;
        }
    }

    private static int delete(ContentResolver resolver, Uri uri, String where, String[] args) {
        try {
            return resolver.delete(uri, where, args);
        } catch (Exception e) {
            Log.logException(e, "MmsSmsHelper: delete failed: ", String.valueOf(uri));
            return 0;
        }
    }
}
