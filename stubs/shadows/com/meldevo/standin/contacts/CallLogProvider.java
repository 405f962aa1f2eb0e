// Stand-in for the phone's call log, Android's call log provider (authority call_log, a part of
// the contacts provider), which Robolectric does not have. A small SQLite store of the calls
// table (CallLog.Calls.CONTENT_URI and its rows by id) with the columns the app reads and writes:
// _id, number, date, duration, type, name. As on a device, other uris of the authority are
// unknown. Registered with the address book stand-in (AddressBookSupport in the tests) by
// Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY).
package com.meldevo.standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

public class CallLogProvider extends ContentProvider {

    private static final int CALLS = 1, CALL_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                        + " date INTEGER, duration INTEGER DEFAULT 0, type INTEGER, name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALLS: return Calls.CONTENT_TYPE;
            case CALL_ID: return Calls.CONTENT_ITEM_TYPE;
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("calls");
        qb.appendWhere(own(uri));
        Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), Calls.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        long id = helper.getWritableDatabase().insert("calls", "number", values);
        notifyChange();
        return id < 0 ? null : ContentUris.withAppendedId(Calls.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update("calls", values, where(own(uri), selection), selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete("calls", where(own(uri), selection), selectionArgs);
        notifyChange();
        return count;
    }

    /** The rows the uri names: all calls, or the one of its id. */
    private static String own(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALLS: return "1";
            case CALL_ID: return "_id = " + ContentUris.parseId(uri);
            default: throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    private static String where(String own, String selection) {
        return selection == null || selection.length() == 0 ? own : own + " AND (" + selection + ")";
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
    }
}
