/*
 * Defines the chat history schema and migrates older database files, which
 * ChatHistoryContentProvider reaches through getWritableDatabase. The step that adds the group
 * tables also backfills them from existing history. loadHistoryPreviewLite gathers the newest
 * one-to-one rows plus one merged entry per group session from getGroupHistoryPreview2, and the
 * group-chat entries are picked out. Each session not yet stored for the owner then gets a session
 * row and one participant row per member other than the owner.
 */
package com.meldevo.oblafen.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Opens "com.meldevo.oblafen.history.db" at version 6. onCreate builds all six tables in their
 * current form, and onUpgrade brings older files forward step by step.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Existing database files keep their tables under these names, and both classes splice them
     * into SQL verbatim, so changing a constant would make queries miss the tables in those files.
     */
    public static final String HISTORY_TABLE                = "HISTORY_TABLE";
    public static final String GROUP_SESSIONS_TABLE         = "GROUP_SESSIONS_TABLE";
    public static final String GROUP_PARTICIPANTS_TABLE     = "GROUP_PARTICIPANTS_TABLE";
    public static final String THUMBNAILS_TABLE             = "THUMBNAILS_TABLE";
    public static final String ENRICHED_CALL_INFO_TABLE     = "enriched_call_info";
    public static final String ENRICHED_CALL_MEDIA_TABLE    = "enriched_call_media";

    DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares this version with the one stored in the file to choose between
        // onCreate and onUpgrade.
        super(context, "com.meldevo.oblafen.history.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createHistoryTable(db);
        createGroupSessionTable(db);
        createGroupParticipantTable(db);
        createThumbnailsTable(db);
        createEnrichedCallInfoTable(db);
        createEnrichedCallMediaTable(db);
    }

    private void createHistoryTable(final SQLiteDatabase db) {
        // For group rows content2 holds the group session or contribution id, and it is null or
        // empty for one-to-one rows; the preview and trim queries rely on that split.
        String sqlToExecute = "CREATE TABLE " + HISTORY_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "owner TEXT,remote_uri TEXT,remote_name TEXT," +
                "type INTEGER,direction INTEGER,sns INTEGER," +
                "content TEXT,content2 TEXT,content3 TEXT," +
                "content4 TEXT,content5 TEXT,content6 TEXT," +
                "msgid TEXT,date INTEGER,read INTEGER,extra INTEGER);";
        db.execSQL(sqlToExecute);
    }

    private void createGroupSessionTable(final SQLiteDatabase db) {
        String sqlToExecute = "CREATE TABLE " + GROUP_SESSIONS_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "owner TEXT,remote_uri TEXT,remote_name TEXT," +
                "group_session_id TEXT,subject TEXT,state INTEGER," +
                "end_reason TEXT,creation_date INTEGER," +
                "data1 TEXT,data2 TEXT,data3 TEXT);";
        db.execSQL(sqlToExecute);
    }

    private void createGroupParticipantTable(final SQLiteDatabase db) {
        String sqlToExecute = "CREATE TABLE " + GROUP_PARTICIPANTS_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "group_session_id TEXT,participant_uri TEXT,participant_name TEXT," +
                "data1 TEXT,data2 TEXT,data3 TEXT);";
        db.execSQL(sqlToExecute);
    }

    private void createThumbnailsTable(final SQLiteDatabase db) {
        String sqlToExecute = "CREATE TABLE " + THUMBNAILS_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "session_id TEXT,type TEXT,data BLOB," +
                "data1 TEXT,data2 TEXT,data3 TEXT);";
        db.execSQL(sqlToExecute);
    }

    private void createEnrichedCallInfoTable(final SQLiteDatabase db) {
        // When an insert omits them, status defaults to -1 and priority to 0.
        String sqlToExecute = "CREATE TABLE " + ENRICHED_CALL_INFO_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "number TEXT," +
                "subject TEXT," +
                "location TEXT," +
                "priority INTEGER DEFAULT 0," +
                "status INTEGER DEFAULT -1," +
                "timestamp INTEGER," +
                "session_id TEXT," +
                "rich_call_started TEXT" + ");";
        db.execSQL(sqlToExecute);
    }

    private void createEnrichedCallMediaTable(final SQLiteDatabase db) {
        String sqlToExecute = "CREATE TABLE " + ENRICHED_CALL_MEDIA_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "rcs_id TEXT," +
                "number TEXT," +
                "name TEXT," +
                "body TEXT," +
                "type INTEGER DEFAULT -1," +
                "status INTEGER," +
                "progress INTEGER," +
                "error INTEGER," +
                "box INTEGER," +
                "call_info_id TEXT," +
                "read_type INTEGER DEFAULT 0);";
        db.execSQL(sqlToExecute);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.logDebug("DatabaseHelper: onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
        if (oldVersion < 2) {
            // All three ALTERs share one try, so an exception, for example for a column that
            // already exists, is printed and skips the rest of this step, while the later steps
            // still run.
            try {
                db.execSQL(" ALTER TABLE " + HISTORY_TABLE + " ADD COLUMN content4 TEXT");
                db.execSQL(" ALTER TABLE " + HISTORY_TABLE + " ADD COLUMN content5 TEXT");
                db.execSQL(" ALTER TABLE " + HISTORY_TABLE + " ADD COLUMN content6 TEXT");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 3) {
            // The tables must exist before upgradeDB inserts into them. If the controller's local
            // user URI is null, the backfill reads every owner's history, and isGroupChatEntry
            // reports false for every session.
            createGroupSessionTable(db);
            createGroupParticipantTable(db);
            String myselfUri = OblafenController.getInstance().getLocalUserUri();
            upgradeDB(db, myselfUri);
        }
        if (oldVersion < 4) {
            createThumbnailsTable(db);
        }
        if (oldVersion < 5) {
            createEnrichedCallInfoTable(db);
            createEnrichedCallMediaTable(db);
        }
    }

    public static void upgradeDB (SQLiteDatabase db, final String myselfUri) {
        Log.log("DatabaseHelper: upgradeDB: myselfUri = ", myselfUri);
        upgradeGroupChatTable(db, myselfUri);
    }

    // Fills the group session and participant tables from existing group chat history
    private static void upgradeGroupChatTable(SQLiteDatabase db, final String myselfUri) {
        Log.log("DatabaseHelper:  upgradeDB: upgradeGroupChatTable: myselfUri = ", myselfUri);
        List<HistoryEntry> entries = loadHistoryPreviewLite(db, myselfUri);
        List<HistoryEntry> groupChatEntries = new ArrayList<>();
        // Keeps only entries that are not hidden and have TYPE_GROUP_CHAT. The entries built by
        // getGroupHistoryPreview2 have this type and a comma-joined remoteUri, which the loop
        // below splits into members.
        for (HistoryEntry entry : entries) {
            if (!entry.hidden && entry.type == HistoryEntry.TYPE_GROUP_CHAT)
                groupChatEntries.add(entry);
        }
        for (HistoryEntry groupChatEntry : groupChatEntries) {

            Log.log("DatabaseHelper: upgradeDB: upgradeGroupChatTable: sessionId = ", groupChatEntry.content2);

            // For a non-null owner, sessions already stored are skipped, so running the backfill
            // again adds no duplicate session or participant rows.
            if (!isGroupChatEntry(db, myselfUri, groupChatEntry.content2)) {
                ContentValues values = new ContentValues();
                values.put("owner", myselfUri);
                values.put("remote_uri", groupChatEntry.remoteUri);
                values.put("remote_name", groupChatEntry.remoteDisplayName);
                values.put("group_session_id", groupChatEntry.content2);
                values.put("creation_date", groupChatEntry.timestamp);
                db.insert(GROUP_SESSIONS_TABLE, null, values);
                upgradeGroupChatParticipantTable(db, myselfUri, groupChatEntry.content2, groupChatEntry.remoteUri.split(","));
            }
        }
    }

    /**
     * Reuses one ContentValues and clears it for each member. The owner's own URI is skipped
     * ignoring case, so members "a,Me,b" with owner "me" give rows for a and b only.
     */
    private static void upgradeGroupChatParticipantTable(SQLiteDatabase db, final String myselfUri, final String sessionId, final String[] participantUris) {
        Log.log("DatabaseHelper: upgradeDB: upgradeGroupChatParticipantTable: sessionId = ", sessionId);
        ContentValues values = new ContentValues();
        for (String remoteUri : participantUris) {
            if (!remoteUri.equalsIgnoreCase(myselfUri)) {
                values.clear();
                values.put("group_session_id", sessionId);
                values.put("participant_uri", remoteUri);
                db.insert(GROUP_PARTICIPANTS_TABLE, null, values);
            }
        }
    }

    /**
     * Uses the same newest-row-per-remote_uri join as the provider's preview, with its own type
     * filter and the 1024 bit required clear. A null owner drops the owner condition and binds no
     * arguments. Group entries from getGroupHistoryPreview2 come first in the returned list,
     * followed by the one-to-one rows. The timings are thread CPU time and only feed the debug
     * log.
     */
    public static List<HistoryEntry> loadHistoryPreviewLite(SQLiteDatabase mDb, final String myselfUri) {
        long startTime = SystemClock.currentThreadTimeMillis();
        Cursor cursor = null;
        String sqlQuery;
        String[] queryArgs = null;

        if (myselfUri == null) {
            sqlQuery = "SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra"
                    + " FROM " + DatabaseHelper.HISTORY_TABLE + " JOIN (SELECT MAX(_ID) AS m, remote_uri AS r FROM " + DatabaseHelper.HISTORY_TABLE
                    + " WHERE ((type=11 OR type=0 OR (type=8 AND content2 IS NULL))) AND ((extra & 1024)=" + "0" + ") GROUP BY r) ON _ID=m";
        } else {
            sqlQuery = "SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra"
                    + " FROM " + DatabaseHelper.HISTORY_TABLE + " JOIN (SELECT MAX(_ID) AS m, remote_uri AS r FROM " + DatabaseHelper.HISTORY_TABLE
                    + " WHERE (owner=? AND (type=11 OR type=0 OR (type=8 AND content2 IS NULL))) AND ((extra & 1024)=0) GROUP BY r) ON _ID=m";
            queryArgs = new String[]{myselfUri};
        }

        try {
            cursor = mDb.rawQuery(sqlQuery, queryArgs);
            long queryEndTime = SystemClock.currentThreadTimeMillis();
            Log.logDebug("DatabaseHelper: loadHistoryPreviewLite: count: ", cursor.getCount());
            List<HistoryEntry> results = new ArrayList<>();

            // looping through all rows and adding to list
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        results.add(HistoryHandler.createEntrySimple(cursor));
                    } while (cursor.moveToNext());
                }
            }
            long iteratorEndTime = SystemClock.currentThreadTimeMillis();
            List<HistoryEntry> groupHistory = getGroupHistoryPreview2(mDb, myselfUri);
            long groupEndTime = SystemClock.currentThreadTimeMillis();
            Log.logDebug("DatabaseHelper: loadHistoryPreviewLite: loadHistoryPreviewLite query: ", ( queryEndTime - startTime)
                    , " createEntryFromCursor interator through cursor: ", ( iteratorEndTime - queryEndTime )
                    , " getGroupHistoryPreview: ", ( groupEndTime - iteratorEndTime));
            if(groupHistory != null) {
                groupHistory.addAll(results);
                return groupHistory;
            }
            else
                return results;
        } finally {
            // Runs even if getGroupHistoryPreview2 throws, so the cursor is closed on every path.
            if (cursor != null) cursor.close();
        }
    }

    // Builds one entry per group session, collecting its distinct remote uris comma separated
    public static List<HistoryEntry> getGroupHistoryPreview2(SQLiteDatabase mDb, final String myUri) {

        // The arguments follow the placeholders: the owner only when myUri is non-null, then the
        // group-chat type, then "0" for content >= ?.
        String[] queryArgs = myUri == null
                ? new String[]{String.valueOf(HistoryEntry.TYPE_GROUP_CHAT),  "0"}
                : new String[]{myUri, String.valueOf(HistoryEntry.TYPE_GROUP_CHAT),  "0"};

        // GROUP BY content2 and _id leaves each row in its own group. Sorting by content2 then
        // _id, both descending, keeps a session's rows adjacent with the newest first, which the
        // loop relies on to start a new entry whenever content2 changes and to take the date from
        // that newest row.
        Cursor cursor = mDb.query(DatabaseHelper.HISTORY_TABLE,
                                        new String[] {"date", "content2", "remote_uri"},
                                        (myUri == null ? "" : "owner=? AND ") + "type=? AND content >=?",
                                        queryArgs,
                                        "content2 ,_id ",
                                        null,
                                        "content2 DESC,_id DESC");

        List<HistoryEntry> results = new ArrayList<HistoryEntry>();
        try{
            Log.logDebug("DatabaseHelper: getGroupHistoryPreview2: count: ", cursor.getCount());
            List<String> participants =new ArrayList<>(5);
            StringBuilder contactsName = new StringBuilder(100);
            String currentSessionID = null;

            HistoryEntry historyEntry = null;
            if (cursor.moveToFirst()) {
                do {
                    String sessionID = cursor.getString(1);
                    String remoteUris = cursor.getString(2);

                    // Rows (s2,a), (s2,b), (s2,a), (s1,c) give an entry for s2 with remoteUri
                    // "a,b" and one for s1 with "c". The repeated "a" hits continue, which in this
                    // do-while still advances the cursor through the loop condition.
                    if (sessionID.equals(currentSessionID)) {
                        if (participants.contains(remoteUris)) {
                            continue;
                        }
                        participants.add(remoteUris);
                        contactsName.append(",");
                        contactsName.append(remoteUris);
                        historyEntry.remoteUri = contactsName.toString();
                    } else {
                        participants.clear();
                        contactsName.setLength(0);
                        participants.add(remoteUris);
                        contactsName.append(remoteUris);
                        currentSessionID = sessionID;
                        historyEntry = new HistoryEntry();
                        historyEntry.type = HistoryEntry.TYPE_GROUP_CHAT;
                        historyEntry.timestamp = cursor.getLong(0);
                        historyEntry.content2 = currentSessionID;
                        historyEntry.remoteUri = remoteUris;
                        results.add(historyEntry);
                    }
                } while (cursor.moveToNext());
            }
        } 
        finally {
                    cursor.close();
                }
        return results;
        
}

    /**
     * Returns false without querying when either argument is null; otherwise returns true when at
     * least one session row has this owner and session id.
     */
    public static boolean isGroupChatEntry(final SQLiteDatabase db, final String owner, final String sessionId) {
        if (sessionId == null || owner == null) {
            return false;
        }

        Cursor cursor = db.query(DatabaseHelper.GROUP_SESSIONS_TABLE, null,
                "owner=?" + " AND " + "group_session_id=?" ,
                new String[] { owner, sessionId }, "_id", null,
                "_id" + " DESC");

        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }

    }
}
