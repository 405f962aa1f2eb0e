// Stand-in for the phone's message store, Android's telephony providers (authorities "sms", "mms"
// and "mms-sms"), which Robolectric does not have. It keeps what is filed in an in-memory SQLite
// database: SMS rows, MMS rows with their parts (each part's data in a file, written and read
// through the part's Uri) and addresses, threads and the canonical addresses of their recipients;
// it answers the queries of the default SMS app on those tables. As the platform's store, an
// insert notifies the new row's Uri, and an update or delete that changed rows the Uri it came by;
// each also notifies, for SMS or MMS rows, the conversations Uri (content://mms-sms/conversations/),
// which the threads' observers watch. A test registers one instance for the three authorities with
// Robolectric.setupContentProvider(MessageStoreProvider.class, "sms;mms;mms-sms").
package com.meldevo.standin.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MessageStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
                + " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT,"
                + " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, sub_id INTEGER, creator TEXT,"
                + " reply_path_present INTEGER)");
        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                + " m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER,"
                + " v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER,"
                + " tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER,"
                + " resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER, creator TEXT,"
                + " text_only INTEGER DEFAULT 0, err_type INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
                + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT,"
                + " _data TEXT, text TEXT)");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
                + " address TEXT, type INTEGER, charset INTEGER)");
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
                + " read INTEGER DEFAULT 1, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
        // As the platform's provider does, a filed message updates its thread: date, snippet,
        // count of messages (drafts left out), read; a part other than text or SMIL marks an attachment.
        String count = " UPDATE threads SET message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = new.thread_id AND type != 3)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id = new.thread_id AND m_type IN (128, 130, 132) AND msg_box != 3),"
                + " read = (SELECT COUNT(*) FROM sms WHERE thread_id = new.thread_id AND read = 0) = 0 WHERE _id = new.thread_id; END";
        db.execSQL("CREATE TRIGGER sms_thread AFTER INSERT ON sms BEGIN UPDATE threads SET date = strftime('%s','now') * 1000,"
                + " snippet = new.body, snippet_cs = 0 WHERE _id = new.thread_id;" + count);
        db.execSQL("CREATE TRIGGER pdu_thread AFTER INSERT ON pdu WHEN new.m_type IN (128, 130, 132) BEGIN UPDATE threads"
                + " SET date = strftime('%s','now') * 1000, snippet = new.sub, snippet_cs = new.sub_cs WHERE _id = new.thread_id;" + count);
        db.execSQL("CREATE TRIGGER part_thread AFTER INSERT ON part WHEN new.ct != 'text/plain' AND new.ct != 'application/smil'"
                + " BEGIN UPDATE threads SET has_attachment = 1 WHERE _id = (SELECT thread_id FROM pdu WHERE _id = new.mid); END");
        db.execSQL("CREATE TRIGGER sms_read AFTER UPDATE OF read ON sms BEGIN UPDATE threads SET read ="
                + " (SELECT COUNT(*) FROM sms WHERE thread_id = new.thread_id AND read = 0) = 0 WHERE _id = new.thread_id; END");
        return true;
    }

    /** The table a Uri names, and the condition on it the Uri adds (with its argument). */
    private static final class Target {
        String table;
        String where;
        String arg;
        /** The value a box Uri (content://sms/inbox, content://mms/outbox) gives a new row. */
        String boxColumn;
        int box = -1;

        String selection(String selection) {
            if (where == null) {
                return selection;
            }
            return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            if (arg == null) {
                return selectionArgs;
            }
            String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            all[0] = arg;
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
            }
            return all;
        }
    }

    private static int box(String name) {
        if ("inbox".equals(name)) return 1;
        if ("sent".equals(name)) return 2;
        if ("draft".equals(name) || "drafts".equals(name)) return 3;
        if ("outbox".equals(name)) return 4;
        return -1;
    }

    private static Target target(Uri uri) {
        Target t = new Target();
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        String authority = uri.getAuthority();
        if ("mms-sms".equals(authority)) {
            t.table = first.startsWith("canonical-address") ? "canonical_addresses" : "threads";
            if (path.size() > 1) {
                t.where = "_id = ?";
                t.arg = path.get(1);
            }
            return t;
        }
        boolean mms = "mms".equals(authority);
        t.table = mms ? "pdu" : "sms";
        t.boxColumn = mms ? "msg_box" : "type";
        if (first.matches("[0-9]+") && path.size() > 1) {
            // content://mms/<id>/part, content://mms/<id>/addr
            t.table = path.get(1);
            t.where = "part".equals(t.table) ? "mid = ?" : "msg_id = ?";
            t.arg = first;
            t.boxColumn = null;
        } else if ("part".equals(first)) {
            t.table = "part";
            t.boxColumn = null;
            if (path.size() > 1) {
                t.where = "_id = ?";
                t.arg = path.get(1);
            }
        } else if (first.matches("[0-9]+")) {
            t.where = "_id = ?";
            t.arg = first;
        } else if (box(first) > 0) {
            t.box = box(first);
            t.where = t.boxColumn + " = ?";
            t.arg = String.valueOf(t.box);
            if (path.size() > 1) {
                t.where = "_id = ?";
                t.arg = path.get(1);
            }
        }
        return t;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("mms-sms".equals(uri.getAuthority()) && "threadID".equals(uri.getLastPathSegment())) {
            return db.rawQuery("SELECT ? AS _id", new String[]{String.valueOf(threadOf(uri.getQueryParameters("recipient")))});
        }
        Target t = target(uri);
        return db.query(t.table, projection, t.selection(selection), t.args(selectionArgs), null, null, sortOrder);
    }

    /** The thread with exactly these recipients, made when there is none. */
    private long threadOf(List<String> recipients) {
        StringBuilder ids = new StringBuilder();
        for (String address : recipients) {
            long id;
            try (Cursor c = db.query("canonical_addresses", new String[]{"_id"}, "address = ?", new String[]{address}, null, null, null)) {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("address", address);
                    id = db.insert("canonical_addresses", null, values);
                }
            }
            ids.append(ids.length() == 0 ? "" : " ").append(id);
        }
        try (Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids = ?", new String[]{ids.toString()}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", ids.toString());
        values.put("date", System.currentTimeMillis());
        return db.insert("threads", null, values);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        ContentValues row = new ContentValues(values);
        if (t.box > 0 && !row.containsKey(t.boxColumn)) {
            row.put(t.boxColumn, t.box);
        }
        if ("part".equals(t.table) || "addr".equals(t.table)) {
            row.put("part".equals(t.table) ? "mid" : "msg_id", t.arg);
        }
        long id = db.insert(t.table, null, row);
        if ("part".equals(t.table)) {
            File dir = new File(getContext().getFilesDir(), "mms-parts");
            dir.mkdirs();
            ContentValues data = new ContentValues();
            data.put("_data", new File(dir, "part-" + id).getPath());
            db.update("part", data, "_id = ?", new String[]{String.valueOf(id)});
        }
        Uri rowUri = "part".equals(t.table) ? Uri.parse("content://mms/part/" + id)
                : "addr".equals(t.table) ? Uri.parse("content://mms/" + t.arg + "/addr/" + id)
                : ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority()), id);
        notifyChange(rowUri, t);
        return rowUri;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        int count = 0;
        if ("threads".equals(t.table) && t.arg != null) {
            // a conversation's update is one of its messages, as in the platform's provider
            t.where = "thread_id = ?";
            for (String table : new String[]{"sms", "pdu"}) {
                count += db.update(table, values, t.selection(selection), t.args(selectionArgs));
            }
        } else {
            count = db.update(t.table, values, t.selection(selection), t.args(selectionArgs));
        }
        if (count > 0) {
            notifyChange(uri, t);
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        int count = db.delete(t.table, t.selection(selection), t.args(selectionArgs));
        if (count > 0) {
            notifyChange(uri, t);
        }
        return count;
    }

    /** Tells the Uri's observers of a change and, for SMS or MMS rows, the conversations' observers. */
    private void notifyChange(Uri uri, Target t) {
        getContext().getContentResolver().notifyChange(uri, null);
        if (!"canonical_addresses".equals(t.table)) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/conversations/"), null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A part's data: content://mms/part/<id>. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = target(uri);
        try (Cursor c = db.query("part", new String[]{"_data"}, t.selection(null), t.args(null), null, null, null)) {
            if (!"part".equals(t.table) || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
