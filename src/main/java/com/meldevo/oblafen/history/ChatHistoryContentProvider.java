/*
 * Turns content-resolver requests into SQLite statements on the six tables that DatabaseHelper
 * creates. It picks the table from the request URI and leaves columns, arguments and ordering to
 * the caller. Inserting a history row is followed by trimming that conversation to a user-set
 * number of rows. The conversation-list previews run fixed raw SQL whose join keeps only the row
 * with the highest _id for each party or group, and they read just the owner from the first
 * selection argument. The database itself is opened by the helper on the first getWritableDatabase
 * call, not when the provider starts.
 */
package com.meldevo.oblafen.history;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;

import oblafen.history.EnrichedCallMedia;
import oblafen.history.EnrichedCallTable.EnrichedCallInfo;
import oblafen.history.GroupChatUris;
import oblafen.history.GroupParticipantUris;
import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;
import oblafen.history.ThumbnailsContract;

/**
 * Serves the chat history database through URIs under the authority
 * "com.meldevo.beam2.history.content". Preview URIs are recognised by equality in query, and the
 * rest through sUriMatcher. Changes are announced with notifyChange, so cursors registered with
 * setNotificationUri refresh.
 */
public class ChatHistoryContentProvider extends ContentProvider {
    private static final String TAG = ChatHistoryContentProvider.class.getSimpleName();

    /**
     * Matches the file name that DatabaseHelper passes to its superclass constructor; the provider
     * reaches the file only through mOpenHelper.
     */
    private static final String DATABASE_NAME = "com.meldevo.oblafen.history.db";

    /**
     * Match codes returned by sUriMatcher.match and used as the keys of every switch here;
     * UriMatcher.NO_MATCH (-1) falls to the default branches, which throw
     * IllegalArgumentException.
     */
    public static final int HISTORY_ENTRIES = 1;
    public static final int HISTORY_ENTRY_ID = 2;
    public static final int HISTORY_GROUP_SESSIONS = 3;
    public static final int HISTORY_GROUP_PARTICIPANTS = 4;
    public static final int HISTORY_THUMBNAILS = 5;
    private static final int ENRICHED_CALL_INFO = 6;
    private static final int ENRICHED_CALL_MEDIA = 7;
    private static final int ENRICHED_CALL_INFO_NUMBER = 8;
    private static final int ENRICHED_CALL_MEDIA_NUMBER = 9;

    private static final int DATABASE_VERSION = 6;

    private static final UriMatcher sUriMatcher;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // '#' matches one numeric segment, so history/42 yields HISTORY_ENTRY_ID and
        // getPathSegments().get(1) is "42", while history/abc matches nothing.
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "history", HISTORY_ENTRIES);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "history/#", HISTORY_ENTRY_ID);

        sUriMatcher.addURI("com.meldevo.beam2.history.content", "groupchat_sessions", HISTORY_GROUP_SESSIONS);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "groupchat_participants", HISTORY_GROUP_PARTICIPANTS);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "thumbnails", HISTORY_THUMBNAILS);

        // '*' accepts any single segment, which query later reads with getLastPathSegment as the
        // phone number; enriched_call_info/phone/123 gives ENRICHED_CALL_INFO_NUMBER.
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "enriched_call_info/phone/*", ENRICHED_CALL_INFO_NUMBER);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "enriched_call_info", ENRICHED_CALL_INFO);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "enriched_call_media/phone/*", ENRICHED_CALL_MEDIA_NUMBER);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "enriched_call_media", ENRICHED_CALL_MEDIA);
    }
    /**
     * Created in onCreate and shared by every method; each call asks it for the writable database,
     * which it opens, creates or upgrades on first use.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * Returns the row count from SQLiteDatabase.delete. Observers are told through the request
     * URI, except for the two enriched-call tables, where the URI is swapped for their contract
     * URI before the notify.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db 	= mOpenHelper.getWritableDatabase();
        int count;
        String tableName = null;
        String where = null;

        Log.log(TAG, " delete: uri = ", uri, ", selection = ", selection,
                ", selectionArgs = ", selectionArgs == null ? null : TextUtils.join(", ", selectionArgs));

        // set the table name depending on the URI specified
        switch (sUriMatcher.match(uri)) {
            // Plain table routes pass selection and selectionArgs straight to
            // SQLiteDatabase.delete, where a null selection removes every row of the table.
            case HISTORY_ENTRIES:
                tableName = DatabaseHelper.HISTORY_TABLE;
                count = db.delete(tableName, selection, selectionArgs);
                break;

            case HISTORY_ENTRY_ID:
                tableName = DatabaseHelper.HISTORY_TABLE;
                // Segment 0 is "history" and segment 1 is the numeric id. With .../history/42 and
                // selection "read=0" the clause becomes "_id=42 AND (read=0)", and selectionArgs
                // still bind only the placeholders inside selection.
                String noteId = uri.getPathSegments().get(1);
                where = "_id=" + noteId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = db.delete(tableName, where,	selectionArgs);
                break;

            case HISTORY_GROUP_SESSIONS:
                tableName = DatabaseHelper.GROUP_SESSIONS_TABLE;
                count = db.delete(tableName, selection, selectionArgs);
                break;

            case HISTORY_GROUP_PARTICIPANTS:
                tableName = DatabaseHelper.GROUP_PARTICIPANTS_TABLE;
                count = db.delete(tableName, selection, selectionArgs);
                break;

            case HISTORY_THUMBNAILS:
                tableName = DatabaseHelper.THUMBNAILS_TABLE;
                count = db.delete(tableName, selection, selectionArgs);
                break;

            case ENRICHED_CALL_INFO:
                tableName = DatabaseHelper.ENRICHED_CALL_INFO_TABLE;
                // Reassigned so that the notifyChange after the switch reaches observers of the
                // enriched-call info URI instead of the request URI; the media case below does the
                // same for its own URI.
                uri = EnrichedCallInfo.ENRICHED_CALL_INFO_URI;
                count = db.delete(tableName, selection, selectionArgs);
                break;

            case ENRICHED_CALL_MEDIA:
                tableName = DatabaseHelper.ENRICHED_CALL_MEDIA_TABLE;
                uri = EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI;
                count = db.delete(tableName, selection, selectionArgs);
                break;

            // Unregistered URIs and the history/# and *_NUMBER routes of the enriched tables have
            // no case here, so they throw before anything is deleted.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Sent even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Maps only the five history routes to MIME types, with "item" for the single-id route and
     * "dir" for the others; the enriched-call codes reach the exception.
     */
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case HISTORY_ENTRIES:
                return "vnd.android.cursor.dir/com.meldevo.beam2.history.content";
            case HISTORY_ENTRY_ID:
                return "vnd.android.cursor.item/com.meldevo.beam2.history.content";
            case HISTORY_GROUP_SESSIONS:
                return "vnd.android.cursor.dir/oblafen.groupchat.content";
            case HISTORY_GROUP_PARTICIPANTS:
                return "vnd.android.cursor.dir/oblafen.groupparticipants.content";
            case HISTORY_THUMBNAILS:
                return "vnd.android.cursor.dir/oblafen.thumbnails.content";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    /**
     * Binds eight arguments in placeholder order: owner, remote party, four type codes, then
     * remote party and limit again for the subquery. The subquery lists the newest limit ids of
     * that party with null or empty content2, and the outer clause deletes the owner's rows of
     * those types that are outside the list. With limit 3 and such rows _id 1 to 5, the subquery
     * yields 5, 4 and 3, so rows 1 and 2 go. Returns the deleted count and sends no notifyChange.
     */
    public int deleteOldChatMessages(final String myUri, final String remoteUri, final int limit) {
    	
    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    	String tableName = DatabaseHelper.HISTORY_TABLE;
    	// keeps only the newest "limit" one-to-one entries of this remote party
    	String where = "owner=? AND remote_uri=? AND (type=? OR type=? OR type=? OR type=?) AND ( content2 is NULL OR content2 = '')"
    				+ " AND _id NOT IN ( SELECT _id FROM HISTORY_TABLE WHERE remote_uri=?"
    				+ " AND ( content2 is NULL OR content2 = '')"
    				+ " ORDER BY _id DESC LIMIT ? ) ";
    	String[] args = new String[]{myUri, remoteUri, String.valueOf(HistoryEntry.TYPE_CHAT), String.valueOf(HistoryEntry.TYPE_MESSAGE), String.valueOf(HistoryEntry.TYPE_MEDIA), String.valueOf(HistoryEntry.TYPE_FILE), remoteUri, String.valueOf(limit)};
    	int result = db.delete(tableName, where, args);
    	Log.log("ChatHistoryContentProvider: deleteOldChatMessages: result =", result , " limit =", limit, " remoteUri =", remoteUri);
    	return result;
    }
    
    /**
     * Works the same way, keyed by content2 as the contribution id. Ten arguments bind owner,
     * contribution id, six type codes, and then contribution id and limit for the subquery. The
     * subquery ranks every row with that content2 by _id whatever its type, and the outer delete
     * removes the owner's rows of the six types that fall outside the newest limit ids. Returns
     * the count without notifying observers.
     */
    public int deleteOldGroupChatMessages(final String myUri, final String contributionId, final int limit) {
    	
    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    	String tableName = DatabaseHelper.HISTORY_TABLE;
    	// keeps only the newest "limit" entries of this group conversation
    	String where = "owner=? AND  content2=?"
                + " AND (type=? OR type=? OR type=? OR type=? OR type=? OR type=?)"
                + " AND _id NOT IN ( SELECT _id FROM HISTORY_TABLE WHERE content2=? "
				+ " ORDER BY _id DESC LIMIT ? ) ";
        String[] args = new String[]{myUri, contributionId, String.valueOf(HistoryEntry.TYPE_GROUP_MESSAGE), String.valueOf(HistoryEntry.TYPE_GROUP_CHAT), String.valueOf(HistoryEntry.TYPE_MESSAGE), String.valueOf(HistoryEntry.TYPE_MEDIA),
                String.valueOf(HistoryEntry.TYPE_FILE), String.valueOf(HistoryEntry.TYPE_GROUP_FILE), contributionId, String.valueOf(limit)};
    	int result = db.delete(tableName, where, args);
    	Log.log("ChatHistoryContentProvider: deleteOldGroupChatMessages: result =", result , " limit =", limit, " contributionId=", contributionId);
    	return result;
    }

	/**
	 * The four history routes delegate to helpers that check required keys, insert and notify. The
	 * two enriched-call routes only set tableName and contentUri and then fall through to the
	 * shared insert after the switch. Id and *_NUMBER routes reach the default and throw.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

        Log.log(TAG, " insert: uri = ", uri, ", initialValues = ", initialValues);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long id;
		String tableName;

		Uri contentUri = null;


		switch (sUriMatcher.match(uri)) {
		case HISTORY_ENTRIES:
			// The trim runs after the insert, so the new row is counted among the newest rows that
			// survive; its outcome does not change the returned URI.
			Uri retUri = insertHistoryEntries(uri, initialValues);
			autoDeleteOldMessages(initialValues);
			return retUri;

		case HISTORY_GROUP_SESSIONS:
			return insertGroupChatSession(uri, initialValues);

		case HISTORY_GROUP_PARTICIPANTS:
			return insertGroupChatParticipant(uri, initialValues);

		case HISTORY_THUMBNAILS:
			return insertThumbnails(uri, initialValues);

        case ENRICHED_CALL_INFO:
            tableName = DatabaseHelper.ENRICHED_CALL_INFO_TABLE;
            contentUri = EnrichedCallInfo.ENRICHED_CALL_INFO_URI;
            break;

        case ENRICHED_CALL_MEDIA:
            tableName = DatabaseHelper.ENRICHED_CALL_MEDIA_TABLE;
            contentUri = EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI;
            break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// db.insert returns -1 on failure, so only a positive id builds a result: row 7 yields the
		// contract URI with /7 appended. Observers are notified on the base contract URI rather
		// than on that row URI.
		id = db.insert(tableName, null, initialValues);

		if (id > 0) {
		    Uri HISTORY_URI_WITH_ID = ContentUris.withAppendedId(contentUri, id);

			getContext().getContentResolver().notifyChange(contentUri, null);

			return HISTORY_URI_WITH_ID;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	// Trims old one-to-one and group messages according to the user's settings
	private void autoDeleteOldMessages(ContentValues initialValues) {
		// Reads the owner, remote party and content2 of the row just inserted, plus one shared
		// limit. Each trim has its own try, so a failure in the one-to-one trim still lets the
		// group trim run. The outer try keeps exceptions, such as one from reading preferences,
		// from reaching insert.
		try {
			String remoteUri = initialValues.getAsString("remote_uri");
			String myUri = initialValues.getAsString("owner");
			String contributionId = initialValues.getAsString("content2");
			final int limit = PreferencesController.getChatMessagesLimit(getContext());

			try {
				// Two separate settings switch the trims on, one read through
				// SettingsChatFileShareActivity and one through PreferencesController, but both
				// trims use the same limit.
				if (SettingsChatFileShareActivity.isOldChatMessageEnabled(getContext())) {
					deleteOldChatMessages(myUri, remoteUri, limit);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (PreferencesController.isDeleteOldMessage(getContext())) {
					deleteOldGroupChatMessages(myUri, contributionId, limit);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * A null ContentValues or a missing group_session_id or participant_uri key throws
     * IllegalArgumentException before the database is touched. The URI that is returned and
     * notified is the participants URI with the new row id appended.
     */
    private Uri insertGroupChatParticipant(Uri uri, ContentValues initialValues) {
        if (initialValues == null || !initialValues.containsKey("group_session_id")
                || !initialValues.containsKey("participant_uri")) {
            throw new IllegalArgumentException(
                    "Missing value of group_session_id or participant_uri");
        }

        ContentValues values = new ContentValues(initialValues);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long rowId = db.insert(DatabaseHelper.GROUP_PARTICIPANTS_TABLE, null, values);

        if (rowId > 0) {
            Uri insertUri = ContentUris.withAppendedId(GroupParticipantUris.GROUP_PARTICIPANTS_URI,
                    rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Follows the same pattern, requiring session_id and data; the row URI built from
     * ThumbnailsContract is both notified and returned.
     */
    private Uri insertThumbnails(Uri uri, ContentValues initialValues) {
        if (initialValues == null || !initialValues.containsKey("session_id")
                || !initialValues.containsKey("data")) {
            throw new IllegalArgumentException(
                    "Missing value of session_id or data");
        }

        ContentValues values = new ContentValues(initialValues);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long rowId = db.insert(DatabaseHelper.THUMBNAILS_TABLE, null, values);

        if (rowId > 0) {
            Uri insertUri = ContentUris.withAppendedId(ThumbnailsContract.THUMBNAILS_URI, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only group_session_id is checked before the insert into the sessions table; the result is
     * GroupChatUris.GROUP_CHAT_URI plus the row id.
     */
    private Uri insertGroupChatSession(Uri uri,
            ContentValues initialValues) {

        if (initialValues == null
                || !initialValues.containsKey("group_session_id")) {
            throw new IllegalArgumentException("A value of 'subject' must be specified");
        }

        ContentValues values = new ContentValues(initialValues);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long rowId = db.insert(DatabaseHelper.GROUP_SESSIONS_TABLE, null, values);

        if (rowId > 0) {
            Uri insertUri = ContentUris.withAppendedId(GroupChatUris.GROUP_CHAT_URI, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * A missing msgid key throws before any write. The row URI under HistoryContract.HISTORY_URI
     * is what insert hands back to the resolver before the trim runs.
     */
    private Uri insertHistoryEntries(Uri uri, ContentValues initialValues) {
        if (initialValues == null
                || !initialValues.containsKey("msgid")) {

            throw new IllegalArgumentException("A value of TASK_ID must be specified");
        }

        ContentValues values = new ContentValues(initialValues);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long rowId = db.insert(DatabaseHelper.HISTORY_TABLE, null, values);

        if (rowId > 0) {
            Uri insertUri = ContentUris.withAppendedId(HistoryContract.HISTORY_URI, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

	/**
	 * Only constructs the helper, so opening, creating or upgrading the file is deferred to the
	 * first getWritableDatabase call; returning true reports a successful start.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}


	/**
	 * The inner select groups the filtered rows by remote_uri and keeps MAX(_ID) for each party,
	 * and the join brings back the full row for each of those ids, so each party appears once with
	 * its newest matching row. Projection, selection and sortOrder from query are not used, and
	 * the cursor gets no notification URI.
	 */
	private Cursor performChatHistoryQuery(final boolean queryBlockedMessages, String[] selectionArgs) {
		Cursor cursor = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Compared with extra & 1024. "0" lists rows without that bit and "1024" lists only rows
		// with it; extra 1025 gives 1025 & 1024 = 1024, so that row shows only when
		// queryBlockedMessages is true.
		String blockedFlag = "0";
		if (queryBlockedMessages) {
			blockedFlag = "1024";
		}
		
		// Only selectionArgs[0] is read, as the owner; a null or empty array selects the variant
		// without an owner condition.
		String whereOwner = null;
		if (selectionArgs != null && selectionArgs.length > 0) {
			whereOwner = selectionArgs[0];
		}
		
		
		if (whereOwner == null) {
			// The flag is concatenated into the SQL, but it can only be one of two fixed strings;
			// the owner is the only bound argument.
			cursor = db.rawQuery("SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra"
					+ " FROM " + DatabaseHelper.HISTORY_TABLE + " JOIN (SELECT MAX(_ID) AS m, remote_uri AS r FROM " + DatabaseHelper.HISTORY_TABLE 
					+" WHERE ((type=13 OR (type=11 AND content2 IS NULL) OR type=0 OR (type=8 AND content2 IS NULL OR content2 = ''))) AND ((extra & 1024)=" + blockedFlag + ") GROUP BY r) ON _ID=m", null);
			
		} else {
			cursor = db.rawQuery("SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra"
					+ " FROM " + DatabaseHelper.HISTORY_TABLE + " JOIN (SELECT MAX(_ID) AS m, remote_uri AS r FROM " + DatabaseHelper.HISTORY_TABLE 
					+" WHERE (owner=? AND (type=13 OR (type=11 AND content2 IS NULL) OR type=0 OR (type=8 AND content2 IS NULL OR content2 = ''))) AND ((extra & 1024)=" + blockedFlag + ") GROUP BY r) ON _ID=m",
					new String[]{whereOwner});
		}
		
		return cursor;
	}

	/**
	 * Uses the same join as performChatHistoryQuery with the flag fixed at 0, and adds sns<>10 to
	 * the type-8 condition.
	 */
	private Cursor performChatHistoryQueryNoMMS(String[] selectionArgs) {

		Cursor cursor = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String whereOwner = null;
		if (selectionArgs != null && selectionArgs.length > 0) {

			whereOwner = selectionArgs[0];
		}

        if (whereOwner == null) {
			cursor = db.rawQuery("SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra"
					+ " FROM " + DatabaseHelper.HISTORY_TABLE + " JOIN (SELECT MAX(_ID) AS m, remote_uri AS r FROM " + DatabaseHelper.HISTORY_TABLE
					+" WHERE ((type=13 OR (type=11 AND content2 IS NULL) OR type=0 OR (type=8 AND sns<>10 AND content2 IS NULL OR content2 = ''))) AND ((extra & 1024)=0) GROUP BY r) ON _ID=m", null);

		} else {

			cursor = db.rawQuery("SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra"
					+ " FROM " + DatabaseHelper.HISTORY_TABLE + " JOIN (SELECT MAX(_ID) AS m, remote_uri AS r FROM " + DatabaseHelper.HISTORY_TABLE
					+" WHERE (owner=? AND (type=13 OR (type=11 AND content2 IS NULL) OR type=0 OR (type=8 AND sns<>10 AND content2 IS NULL OR content2 = ''))) AND ((extra & 1024)=0) GROUP BY r) ON _ID=m",
					new String[]{whereOwner});
		}
		return cursor;
	}

	/**
	 * Only type-8 rows with sns 10, a null or empty content2 and the 1024 bit clear take part, and
	 * each party is represented by its highest _ID among them.
	 */
	private Cursor performChatHistoryQueryMMSOnly(String[] selectionArgs) {

		Cursor cursor = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String whereOwner = null;
		if (selectionArgs != null && selectionArgs.length > 0) {

			whereOwner = selectionArgs[0];
		}

        if (whereOwner == null) {
			cursor = db.rawQuery("SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra"
					+ " FROM " + DatabaseHelper.HISTORY_TABLE + " JOIN (SELECT MAX(_ID) AS m, remote_uri AS r FROM " + DatabaseHelper.HISTORY_TABLE
					+" WHERE ((type=8 AND sns=10 AND (content2 IS NULL OR content2 = ''))) AND ((extra & 1024)=0) GROUP BY r) ON _ID=m", null);

		} else {

			cursor = db.rawQuery("SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra"
					+ " FROM " + DatabaseHelper.HISTORY_TABLE + " JOIN (SELECT MAX(_ID) AS m, remote_uri AS r FROM " + DatabaseHelper.HISTORY_TABLE
					+" WHERE (owner=? AND (type=8 AND sns=10 AND (content2 IS NULL OR content2 = ''))) AND ((extra & 1024)=0) GROUP BY r) ON _ID=m",
					new String[]{whereOwner});
		}
		return cursor;
	}

	/**
	 * Groups by content2 instead of remote_uri, so each group conversation yields its row with the
	 * highest _ID among the listed types. Type-8 rows count only when content2 is non-empty, and
	 * unlike the one-to-one previews no extra bit filter applies.
	 */
	private Cursor performGroupChatHistoryQuery(String[] selectionArgs) {

		Cursor cursor = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		String whereOwner = null;
		if (selectionArgs != null && selectionArgs.length > 0) {
			
			whereOwner = selectionArgs[0];
		}

		if (whereOwner == null) {
			cursor = db.rawQuery("SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra"
					+ " FROM " + DatabaseHelper.HISTORY_TABLE + " JOIN (SELECT MAX(_ID) AS m, content2 AS r FROM " + DatabaseHelper.HISTORY_TABLE
					+" WHERE ((type=13 OR type=9 OR type=10"
					+ " OR type=11 OR type=12 OR (type=8 AND not content2 IS NULL AND not content2 = ''))) GROUP BY r) ON _ID=m", null);			

		} else {
			cursor = db.rawQuery("SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, content2, content3, content4, content5, content6, date, type, extra"
					+ " FROM " + DatabaseHelper.HISTORY_TABLE + " JOIN (SELECT MAX(_ID) AS m, content2 AS r FROM " + DatabaseHelper.HISTORY_TABLE
					+" WHERE (owner=? AND (type=13 OR type=9 OR type=10"
					+ " OR type=11 OR type=12 OR (type=8 AND not content2 IS NULL AND not content2 = ''))) GROUP BY r) ON _ID=m",
					new String[]{whereOwner});
		}
		return cursor;
	}
	
	/**
	 * Returns early for the five preview URIs, whose helpers ignore projection, selection and
	 * sortOrder. Otherwise sUriMatcher picks the route: the four table routes delegate to their
	 * own helpers, and only the enriched-call routes use the builder created here.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

        Log.log(TAG, " query: uri = ", uri, ", projection = ", projection == null ? null : TextUtils.join(", ", projection),
                ", selection = ", selection, ", selectionArgs = ", selectionArgs == null ? null : TextUtils.join(", ", selectionArgs), ", sortOrder = ", sortOrder);
		Cursor cursor =null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		if (HistoryContract.HISTORY_PREVIEW_URI.equals(uri)) {
			return performChatHistoryQuery(false, selectionArgs);
		}

		if (HistoryContract.HISTORY_BLOCKED_PREVIEW_URI.equals(uri)) {
			return performChatHistoryQuery(true, selectionArgs);
		}

		if (HistoryContract.HISTORY_PREVIEW_NO_MMS_URI.equals(uri)) {
			return performChatHistoryQueryNoMMS(selectionArgs);
		}
		if (HistoryContract.HISTORY_PREVIEW_MMS_ONLY_URI.equals(uri)) {
			return performChatHistoryQueryMMSOnly(selectionArgs);
		}

		if (HistoryContract.HISTORY_PREVIEW_GROUP_URI.equals(uri)) {
			return performGroupChatHistoryQuery(selectionArgs);
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Strict mode affects only the enriched-call queries, because the other routes make their
		// own builders.
		qb.setStrict(true);

		switch (sUriMatcher.match(uri)) {
		case HISTORY_ENTRIES:
		case HISTORY_ENTRY_ID:
			return queryHistoryEntries(uri, projection, selection,
					selectionArgs, sortOrder);
		case HISTORY_GROUP_SESSIONS:
			return queryGroupSessions(uri, projection, selection, selectionArgs,
					sortOrder);
		case HISTORY_GROUP_PARTICIPANTS:
			return queryGroupParticipants(uri, projection, selection,
					selectionArgs, sortOrder);
		case HISTORY_THUMBNAILS:
		    return queryThumbnails(uri, projection, selection,
                    selectionArgs, sortOrder);
		case ENRICHED_CALL_MEDIA:
            qb.setTables(DatabaseHelper.ENRICHED_CALL_MEDIA_TABLE);
            cursor = qb.query(db, projection, selection, selectionArgs,
                    null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI);
            break;
		case ENRICHED_CALL_MEDIA_NUMBER: {
            // appendWhere text comes first in the built WHERE, ahead of the caller's selection, so
            // the phone number must be the first bound argument; it is therefore handed to
            // concatArrays before selectionArgs.
            String myNumber = uri.getLastPathSegment();
            qb.setTables(DatabaseHelper.ENRICHED_CALL_MEDIA_TABLE);
            qb.appendWhere("PHONE_NUMBERS_EQUAL(number, ?, 1)");
            String[] finalSelectionArgs = (String[]) TimeFormatter.concatArrays(new String[]{myNumber}, selectionArgs);
            // finalQuery is built only for the log line; qb.query below builds its SQL again from
            // the same builder state.
            String finalQuery = qb.buildQuery(projection, selection, null, null, sortOrder, null);
            Log.log(TAG, " query: ENRICHED_CALL_MEDIA_NUMBER sql = ", finalQuery, " finalSelectionArgs = [",
                    TextUtils.join(", ", finalSelectionArgs), "]");
            cursor = qb.query(db, projection, selection, finalSelectionArgs,
                    null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI);
            return cursor;
        }
		case ENRICHED_CALL_INFO:
			qb.setTables(DatabaseHelper.ENRICHED_CALL_INFO_TABLE);
            cursor = qb.query(db, projection, selection, selectionArgs,
                    null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), EnrichedCallInfo.ENRICHED_CALL_INFO_URI);
			break;
		case ENRICHED_CALL_INFO_NUMBER: {
		    String myNumber = uri.getLastPathSegment();
            qb.setTables(DatabaseHelper.ENRICHED_CALL_INFO_TABLE);
            qb.appendWhere("PHONE_NUMBERS_EQUAL(number, ?, 1)");
            String[] finalSelectionArgs = (String[]) TimeFormatter.concatArrays(new String[]{myNumber}, selectionArgs);
            String finalQuery = qb.buildQuery(projection, selection, null, null, sortOrder, null);
            Log.log(TAG, " query: ENRICHED_CALL_INFO_NUMBER sql = ", finalQuery, " fianlSelectionArgs = [",
                    TextUtils.join(", ", finalSelectionArgs), "]");
            cursor = qb.query(db, projection, selection, finalSelectionArgs,
                    null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), EnrichedCallInfo.ENRICHED_CALL_INFO_URI);
            return cursor;
		}

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return cursor;

	}

	/**
	 * Splits sortOrder at the first '|' into GROUP BY and ORDER BY, then runs the query and
	 * watches the request URI.
	 */
	private Cursor queryGroupParticipants(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(DatabaseHelper.GROUP_PARTICIPANTS_TABLE);
        String orderBy;
        String groupBy = null;

        // sortOrder may carry "groupBy|orderBy"
        int pipeIndex = sortOrder == null ? -1 : sortOrder.indexOf("|");

        // "participant_uri|_id ASC" gives groupBy participant_uri and orderBy "_id ASC";
        // "participant_uri|" leaves orderBy null, which becomes "_id DESC"; text without a pipe is
        // the ordering alone; null or empty means "_id DESC".
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id DESC";
        } else if (pipeIndex > -1) {
            groupBy = sortOrder.substring(0, pipeIndex);
            if (pipeIndex + 1 < sortOrder.length())
                orderBy = sortOrder.substring(pipeIndex + 1);
            else {
                orderBy = null;
            }
        } else {
            orderBy = sortOrder;
        }

        if (orderBy == null) {
            orderBy = "_id DESC";
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = qb.query(db,
                projection,
                selection,
                selectionArgs,
                groupBy,
                null,
                orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;

    }

    /**
     * Uses the same sortOrder split, default ordering and notification URI as
     * queryGroupParticipants, on the thumbnails table.
     */
    private Cursor queryThumbnails(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(DatabaseHelper.THUMBNAILS_TABLE);
        String orderBy;
        String groupBy = null;

        // sortOrder may carry "groupBy|orderBy"
        int pipeIndex = sortOrder == null ? -1 : sortOrder.indexOf("|");

        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id DESC";
        } else if (pipeIndex > -1) {
            groupBy = sortOrder.substring(0, pipeIndex);
            if (pipeIndex + 1 < sortOrder.length())
                orderBy = sortOrder.substring(pipeIndex + 1);
            else {
                orderBy = null;
            }
        } else {
            orderBy = sortOrder;
        }

        if (orderBy == null) {
            orderBy = "_id DESC";
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = qb.query(db,
                projection,
                selection,
                selectionArgs,
                groupBy,
                null,
                orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;

    }

	/**
	 * Uses the same sortOrder split and defaults on the sessions table.
	 */
	private Cursor queryGroupSessions(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(DatabaseHelper.GROUP_SESSIONS_TABLE);
        String orderBy;
        String groupBy = null;

        // sortOrder may carry "groupBy|orderBy"
        int pipeIndex = sortOrder == null ? -1 : sortOrder.indexOf("|");

        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id DESC";
        } else if (pipeIndex > -1) {
            groupBy = sortOrder.substring(0, pipeIndex);
            if (pipeIndex + 1 < sortOrder.length())
                orderBy = sortOrder.substring(pipeIndex + 1);
            else {
                orderBy = null;
            }
        } else {
            orderBy = sortOrder;
        }

        if (orderBy == null) {
            orderBy = "_id DESC";
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = qb.query(db,
                projection,
                selection,
                selectionArgs,
                groupBy,
                null,
                orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;

    }

	/**
	 * Serves both the table route and the single-id route, using the same sortOrder split as the
	 * other query helpers.
	 */
	private Cursor queryHistoryEntries(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(DatabaseHelper.HISTORY_TABLE);
		if (sUriMatcher.match(uri) == HISTORY_ENTRY_ID) {
			// Puts the id as a literal ahead of the caller's selection without a bound argument,
			// so selectionArgs still line up with selection alone.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		}
		String orderBy;
		String groupBy = null;

		// sortOrder may carry "groupBy|orderBy"
		int pipeIndex = sortOrder == null ? -1 : sortOrder.indexOf("|");

		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id DESC";
		} else if (pipeIndex > -1) {
			groupBy = sortOrder.substring(0, pipeIndex);
			if (pipeIndex + 1 < sortOrder.length())
				orderBy = sortOrder.substring(pipeIndex + 1);
			else {
				orderBy = null;
			}
		} else {
			orderBy = sortOrder;
		}

		if (orderBy == null) {
			orderBy = "_id DESC";
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor cursor = qb.query(db,
				projection,
				selection,
				selectionArgs,
				groupBy,
				null,
				orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data changes
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;

	}

	/**
	 * Chooses the table and clause as delete does. The enriched routes notify their contract URI
	 * and return at once, skipping the notify on the request URI. The other routes notify the
	 * request URI, for example .../history/42 for a single row.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String tableName;
		int count = 0;

        Log.log(TAG, " update: uri = ", uri, ", selection = ", selection,
                ", selectionArgs = ", selectionArgs == null ? null : TextUtils.join(", ", selectionArgs), " values = ", values);
		switch (sUriMatcher.match(uri)) {
		case HISTORY_ENTRIES:
			tableName = DatabaseHelper.HISTORY_TABLE;
			count = db.update(tableName, values, selection, selectionArgs);
			break;

		case HISTORY_ENTRY_ID:
			tableName = DatabaseHelper.HISTORY_TABLE;

			String noteId = uri.getPathSegments().get(1);
			String where = "_id=" + noteId
			+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			count = db.update(tableName, values, where, selectionArgs);
			break;

		case HISTORY_GROUP_SESSIONS:
			tableName = DatabaseHelper.GROUP_SESSIONS_TABLE;
			count = db.update(tableName, values, selection, selectionArgs);
			break;

		case HISTORY_GROUP_PARTICIPANTS:
			tableName = DatabaseHelper.GROUP_PARTICIPANTS_TABLE;
			count = db.update(tableName, values, selection, selectionArgs);
			break;

		case HISTORY_THUMBNAILS:
		    tableName = DatabaseHelper.THUMBNAILS_TABLE;
            count = db.update(tableName, values, selection, selectionArgs);
            break;

        case ENRICHED_CALL_INFO:
            tableName = DatabaseHelper.ENRICHED_CALL_INFO_TABLE;
            count = db.update(tableName, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(EnrichedCallInfo.ENRICHED_CALL_INFO_URI, null);
            return count;

        case ENRICHED_CALL_MEDIA:
            tableName = DatabaseHelper.ENRICHED_CALL_MEDIA_TABLE;
            count = db.update(tableName, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, null);
            return count;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

}
