/*
 * Serves user preference rows from a private SQLite database through a content provider. Two URI
 * forms are recognized under the authority: preference for the whole table and preference/<id> for
 * one row by _id, used by getType, insert, update and delete. Each successful write notifies
 * observers of the affected URI, which lets an observer on the preference URI react to changes.
 * Table creation and upgrades are delegated to PreferenceTable through DatabaseHelper.
 */
package com.meldevo.oblafen.settings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import oblafen.config.PreferenceContract;

public class UserPreferencesProvider extends ContentProvider
{
    private static final String DATABASE_NAME = "com.meldevo.beam2.oblafen.user.preferences.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers on the next
     * open.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Built in the static block; maps a URI to PREFERENCE_ENTRIES, PREFERENCE_ENTRIES_ID or
     * NO_MATCH.
     */
    private static final UriMatcher sUriMatcher;
    public static final int PREFERENCE_ENTRIES = 1;
    public static final int PREFERENCE_ENTRIES_ID = 2;
    
    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() 
    {
        // Only constructs the helper; the database file is created or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
    {      
        // Construct the query.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The URI is not matched here, so every query reads the preferences table filtered only by
        // selection.
        qb.setTables("preferences");
        
        // Perform query to the data store
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Tell the cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        
        // Because the cursor watches uri, the notifyChange calls in insert, update and delete
        // reach whoever holds it.
        return c;
    }

    @Override
    public String getType(Uri uri) 
    {
        switch (sUriMatcher.match(uri)) 
        {
        case PREFERENCE_ENTRIES:
            // MIME type for the whole-table URI; the next case is the single-row type for
            // preference/<id>.
            return "vnd.android.cursor.dir/com.meldevo.beam2.preferences.content";

        case PREFERENCE_ENTRIES_ID:
            return "vnd.android.cursor.item/com.meldevo.beam2.preferences.content";

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    @Override
    public Uri insert(Uri url, ContentValues initialValues) 
    {
        // Validate the requested URI
        if (sUriMatcher.match(url) != PREFERENCE_ENTRIES)  
        {
            // Only the whole-table URI accepts inserts; an id URI is rejected.
            throw new IllegalArgumentException("Unknown URI " + url);
        }

        if (initialValues == null)
            throw new IllegalArgumentException("A value of initialValues must be specified");

        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
         
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success.
        long rowId = db.insert("preferences", null, values);
        if (rowId > 0) 
        {
            // Built from PreferenceContract.CONTENT_URI rather than url, with the new id appended:
            // row 7 gives CONTENT_URI/7.
            Uri uri = ContentUris.withAppendedId(PreferenceContract.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        throw new SQLException("Failed to insert row into " + url);
    }
    
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) 
    {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        
        switch (sUriMatcher.match(uri)) 
        {
            case PREFERENCE_ENTRIES:
                count = db.delete("preferences", where, whereArgs);
                break;
                
            case PREFERENCE_ENTRIES_ID:
                // Segment 0 is preference and segment 1 the id, which the # pattern guarantees is
                // numeric.
                String id = uri.getPathSegments().get(1);
                // The id is ANDed with any caller where clause: preference/5 with where name=?
                // becomes _id=5 AND (name=?), still bound to whereArgs.
                count = db.delete("preferences", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) 
    {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        
        switch (sUriMatcher.match(uri)) 
        {
           case PREFERENCE_ENTRIES:
               count = db.update("preferences", values, where, whereArgs);
               break;
               
           case PREFERENCE_ENTRIES_ID:
               String id = uri.getPathSegments().get(1);
               // Same id and where combination as delete: preference/5 with where name=? becomes
               // _id=5 AND (name=?).
               count = db.update("preferences", values, "_id=" + id   + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
               break;
               
           default:
               throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies on the URI as given, with no id appended when the whole table is updated.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }            
    
    
    /**
     * Opens the database named by DATABASE_NAME at DATABASE_VERSION; the schema itself comes from
     * PreferenceTable.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {

        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
        	PreferenceTable.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
        	PreferenceTable.onUpgrade(db, oldVersion, newVersion);
        }
    }    
    
    
    static 
    {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.meldevo.beam2.preferences.content", "preference", PREFERENCE_ENTRIES);
        // The # pattern matches only digits, so preference/abc falls to NO_MATCH and makes
        // getType, insert, update and delete throw.
        sUriMatcher.addURI("com.meldevo.beam2.preferences.content", "preference" + "/#", PREFERENCE_ENTRIES_ID);
    }    
    
}
