/*
 * Serves a read-only "caps" table from a local SQLite file to other apps through the content
 * provider interface. The first query loads the native libraries and hands the context to the
 * native client helpers, then opens the database lazily and keeps it open. The collection URI
 * returns every row; the item URI filters rows by the address or phone number in its last path
 * segment. Inserts, updates and deletes change nothing.
 */
package com.oblafen.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenClientImpl;

public class CapsProvider extends ContentProvider {

    /**
     * Opened on first use by getDatabase and then kept open; while it is still null, each query
     * runs the native library loading again.
     */
    private SQLiteDatabase database;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private long timestamp = 0L;

    static {
        uriMatcher.addURI("com.meldevo.beam2.provider.capsprovider", "caps", 1);
        uriMatcher.addURI("com.meldevo.beam2.provider.capsprovider", "caps/*", 2);
    }

    /**
     * Returns false instead of throwing when the library cannot be loaded, so optional libraries
     * can be tried one after another.
     */
    private static boolean loadLibraryQuietly(final String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
        }
        return false;
    }

    private static void loadNativeLibraries(final Context context) {
        // The ffmpeg-264 build is preferred, and plain ffmpeg is tried only if it fails.
        // coreavc_sdk is optional, but BeamMeTo is loaded without a catch, so its absence throws
        // UnsatisfiedLinkError out of query.
        if (!loadLibraryQuietly("ffmpeg-264")) {
            loadLibraryQuietly("ffmpeg");
        }
        loadLibraryQuietly("coreavc_sdk");
        System.loadLibrary("BeamMeTo");
        OblafenClientImpl.configDbDirectory(context);
        NetworkAccessHelper.setAndroidObjects(context);
    }

    private void ensureNativeLoaded() {
        if (database == null) {
            loadNativeLibraries(getContext());
        }
    }

    private SQLiteDatabase getDatabase() {
        if (database == null) {
            Context context = getContext();
            String dbFile = context.getDatabasePath("servicecaps.db3").getAbsolutePath();
            try {
                // Opened read-only without localized collators. Any failure is printed and leaves
                // the field null, so query returns null and the next call tries to open the file
                // again.
                database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return database;
    }

    /**
     * Does no work here: loading the native code and opening the database both wait for the first
     * query.
     */
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("caps");

        // Runs before the URI is matched, so even a URI that ends up unmatched triggers the native
        // load.
        ensureNativeLoaded();

        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case 1: {
                break;
            }

            case 2: {
                // The segment is matched three ways: the uri column against the address the client
                // builds from it, and the phonenum column both exactly and through
                // PHONE_NUMBERS_EQUAL. SQLiteQueryBuilder ANDs this clause with the caller's
                // selection.
                String lastPath = uri.getLastPathSegment();
                try {
                    String uriPredicate = formatUriFromPhoneNumber(lastPath);
                    // values are escaped so the path segment cannot alter the query
                    builder.appendWhere("uri=" + DatabaseUtils.sqlEscapeString(String.valueOf(uriPredicate))
                            + " OR phonenum=" + DatabaseUtils.sqlEscapeString(lastPath)
                            + " OR PHONE_NUMBERS_EQUAL(phonenum," + DatabaseUtils.sqlEscapeString(lastPath) + ", 1)");
                    break;
                } catch (Throwable t) {
                    return null;
                }
            }

            // Unknown URIs get null instead of an exception.
            default:
                return null;
        }

        cursor = null;

        SQLiteDatabase db = this.getDatabase();
        if (db == null) {
            return null;
        }

        try {
            // The notification URI lets callers observe this URI for changes; a SQLite error is
            // printed and null is returned.
            cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Depends on the client held by OblafenController; any exception it throws is caught in query.
     */
    private String formatUriFromPhoneNumber(final String phonenum) {
        return OblafenController.getClientImpl().formatUriFromPhoneNumber(phonenum);
    }

    /**
     * Writes are not supported: insert returns null, and update and delete report zero rows.
     */
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        return 0;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns the collection type for code 1, the single-item type for code 2 and null for any
     * other URI.
     */
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case 1: {
                type = "vnd.android.cursor.dir/vnd.summit.cap";
                break;
            }

            case 2: {
                type = "vnd.android.cursor.item/vnd.summit.cap";
                break;
            }
        }

        return type;
    }

}
