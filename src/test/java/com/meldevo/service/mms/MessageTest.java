package com.meldevo.service.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A received MMS read from the telephony provider: its picture and text parts, its sender, and
 * the bubble content the chat shows for it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private Context context;

    /** Plays the MMS and SMS tables: MMS 5 (inbox, a picture and a text from +4915550001), SMS 5 and 9. */
    public static class MessageProvider extends ContentProvider {
        static int queries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            queries++;
            String path = uri.getAuthority() + uri.getPath();
            if (path.equals("mms/5")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "thread_id", "date", "read", "msg_box", "m_type", "st"});
                c.addRow(new Object[]{5L, 3L, 1700000000L, 0, 1, 132, 0});
                return c;
            }
            if (path.equals("mms/5/part")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "ct", "text"});
                c.addRow(new Object[]{20L, "application/smil", "<smil/>"});
                c.addRow(new Object[]{21L, "image/jpeg", null});
                c.addRow(new Object[]{22L, "text/plain", "the view from here"});
                return c;
            }
            if (path.equals("mms/5/addr")) {
                MatrixCursor c = new MatrixCursor(new String[]{"address"});
                if (args != null && "137".equals(args[0])) {
                    c.addRow(new Object[]{"+4915550001"});
                }
                return c;
            }
            if (path.equals("sms/5")) {
                MatrixCursor c = new MatrixCursor(new String[]{"body", "address"});
                c.addRow(new Object[]{"on my way", "+4915550003"});
                return c;
            }
            if (path.equals("sms/9")) {
                MatrixCursor c = new MatrixCursor(new String[]{"body", "address"});
                c.addRow(new Object[]{"hello", "+4915550002"});
                return c;
            }
            return new MatrixCursor(new String[]{"_id"});
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MessageProvider.class, "mms");
        Robolectric.setupContentProvider(MessageProvider.class, "sms");
        MmsCaches.getContentCache().onDataSetChanged();
    }

    private Message readMms() {
        Cursor c = context.getContentResolver().query(Uri.parse("content://mms/5"), null, null, null, null);
        c.moveToFirst();
        Message m = Message.fromCursor(context, c);
        c.close();
        return m;
    }

    @Test
    public void receivedMmsGivesItsPictureTextAndSender() {
        Message message = readMms();
        message.loadParts();

        assertTrue(message.hasPresentableContent());
        assertEquals(Uri.parse("content://mms/part/21"), message.getMediaContent().getImageUri());
        assertNull(message.getMediaContent().getVideoUri());
        assertEquals("the view from here", message.getTextContent().getText());
        assertEquals("+4915550001", message.getAddress());
        assertFalse(message.isOutgoing());
        assertTrue(message.isDownloaded());
        assertEquals(1700000000000L, message.getDate().getTime());
    }

    @Test
    public void bubbleContentIsLoadedOnceUntilTheDataChanges() {
        final Bundle[] got = new Bundle[1];
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onLoaded(Object providerId, Object content) {
                got[0] = (Bundle) content;
            }
        };
        MmsCaches.getContentCache().loadContent(context, "mms", 5, callback);
        assertEquals("the view from here", got[0].getString("body"));
        assertEquals("+4915550001", got[0].getString("address"));

        int queries = MessageProvider.queries;
        MmsCaches.getContentCache().loadContent(context, "mms", 5, callback);
        assertEquals(queries, MessageProvider.queries);

        MmsCaches.getContentCache().onDataSetChanged();
        MmsCaches.getContentCache().loadContent(context, "sms", 9, callback);
        assertEquals("hello", got[0].getString("body"));
        assertTrue(MessageProvider.queries > queries);
    }

    @Test
    public void anSmsAndAnMmsOfTheSameRowIdShowTheirOwnContent() {
        final Bundle[] got = new Bundle[1];
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onLoaded(Object providerId, Object content) {
                got[0] = (Bundle) content;
            }
        };
        MmsCaches.getContentCache().loadContent(context, "mms", 5, callback);
        assertEquals("the view from here", got[0].getString("body"));

        MmsCaches.getContentCache().loadContent(context, "sms", 5, callback);
        assertEquals("on my way", got[0].getString("body"));
        assertEquals("+4915550003", got[0].getString("address"));
    }
}
