package com.meldevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Finding the SMS thread of a contact and counting unread messages, over the device's
 * conversation tables: thread 1 with Bob, thread 2 a group with Bob and Carol, thread 3 with
 * Carol.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsAddressCacheTest {

    /** The device's mms-sms tables as the cache reads them. */
    public static class MmsSmsProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            if (uri.getPath().startsWith("/threadID")) {
                // the thread the platform finds for a recipient: Bob's is 1, anyone else's a new 4
                MatrixCursor c = new MatrixCursor(new String[]{"_id"});
                c.addRow(new Object[]{"+16505550002".equals(uri.getQueryParameter("recipient")) ? 1L : 4L});
                return c;
            }
            if (uri.getPath().startsWith("/conversations")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "recipient_ids"});
                c.addRow(new Object[]{"1", "10"});
                c.addRow(new Object[]{"2", "10 11"});
                c.addRow(new Object[]{"3", "11"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "address"});
            c.addRow(new Object[]{"10", "+16505550002"});
            c.addRow(new Object[]{"11", "06505550003"});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The SMS table, which keeps what is filed; every row is a received one, so the inbox is the
     * whole table. Unread: two SMS in thread 1, one in thread 3.
     */
    public static class SmsProvider extends ContentProvider {
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        public boolean onCreate() {
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT,"
                    + " date INTEGER, protocol INTEGER, read INTEGER, status INTEGER DEFAULT -1, type INTEGER)");
            db.execSQL("INSERT INTO sms (thread_id, address, body, date, read, type) VALUES"
                    + " (1, '+16505550002', 'hi', 1, 0, 1), (1, '+16505550002', 'hi?', 2, 0, 1), (3, '06505550003', 'hello', 3, 0, 1)");
            return true;
        }
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            return db.query("sms", p, sel, args, null, null, order);
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) {
            return ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, v));
        }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MmsSmsProvider.class, "mms-sms");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        SmsAddressCache.getInstance().init(resolver);
    }

    @Test
    public void findsTheOneToOneThreadOfAContact() {
        SmsAddressCache cache = SmsAddressCache.getInstance();
        assertEquals("1", cache.getThreadIdFromUri(null, resolver, "sip:+16505550002@ims.localhost"));
        // the same number written nationally still finds the thread
        assertEquals("3", cache.getThreadIdFromUri(null, resolver, "tel:+16505550003"));
        assertNull(cache.getThreadIdFromUri(null, resolver, "sip:+16505550009@ims.localhost"));

        ThreadAddresses group = cache.getThreadAddress(null, resolver, "2");
        assertTrue(group.hasMultipleAddresses());
        assertEquals("+16505550002", group.getFirstAddress());
        assertNull(cache.getThreadAddress(null, resolver, "99"));
    }

    @Test
    public void countsUnreadMessagesPerThread() {
        Map<String, Integer> unread = MmsSmsHelper.getUnreadMsgCountMap(RuntimeEnvironment.getApplication());
        assertEquals(Integer.valueOf(2), unread.get("1"));
        assertEquals(Integer.valueOf(1), unread.get("3"));
        assertNull(unread.get("2"));
    }
}
