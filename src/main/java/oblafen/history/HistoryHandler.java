/*
 * Static helpers that read and write chat history, group chats, group participants and thumbnails
 * through a ContentResolver, using the HistoryContract, GroupChatUris, GroupParticipantUris and
 * ThumbnailsContract URIs. Writes build ContentValues from the fields of an entry object. Reads
 * turn each cursor row back into an entry through createEntryFromCursor, createEntrySimple or the
 * private group, participant and thumbnail converters. The generic history columns map to fixed
 * fields: content3 to fileSizeText, content4 to deferredUrl, content5 to imdn and content6 to
 * resumeToken, while group rows are matched on content2. On write, the 0x400 bit of the extra
 * column is set for incoming readOnce entries; on read it is stripped again and becomes readOnce,
 * so callers see extraFlags without it. The class has no fields, and its queries close their
 * cursors in finally blocks.
 */
package oblafen.history;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.core.MmsSmsHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistoryHandler {

	/**
	 * Inserts one history row for owner iden and remoteUri and returns the new row id, which is
	 * also written into entry.rowId. entry.extraFlags itself is not changed: only the stored extra
	 * value carries the added bit. direction and read are put as booleans, and the readers treat a
	 * stored 1 as true.
	 */
	public static long addChatEntry(ContentResolver resolver, String iden, String remoteUri, HistoryEntry entry) {
		long rowId;

		final ContentValues values = new ContentValues();
		values.put("owner", iden);
		values.put("remote_uri", remoteUri);
		values.put("remote_name", entry.remoteDisplayName);
		values.put("type", entry.type);
		values.put("direction", entry.isOutgoing);
		values.put("sns", entry.sns);
		values.put("content", entry.content);
		values.put("content2", entry.content2);
		values.put("content3", entry.fileSizeText);
		values.put("content4", entry.deferredUrl);
		values.put("content5", entry.imdn);
		values.put("content6", entry.resumeToken);
		values.put("msgid", entry.msgId);
		values.put("date", entry.timestamp);

		int extra = entry.extraFlags;

		// incoming read-once entries get the 0x400 bit and are stored as read
		if (entry.readOnce && !entry.isOutgoing) {
			// Example: extraFlags 4 is stored as 4 | 0x400 = 1028, and createEntryFromCursor later
			// turns it back into 4 with readOnce set. Forcing isRead here also changes the
			// caller's entry, so the row is inserted as read even if the entry arrived unread.
			extra |= 0x400;
			entry.isRead = true;
		}

		values.put("read", entry.isRead);
		Log.logDebug("ChatHistoryDataHelper: addChatEntry: extra ", String.valueOf(entry.extraFlags), " => ",
		    String.valueOf(extra));
		values.put("extra", extra);

		final Uri uri = resolver.insert(HistoryContract.HISTORY_URI, values);
		// parseId takes the last path segment of the URI returned by insert as the row id, so it
		// depends on the provider answering with an id-terminated URI.
		rowId = ContentUris.parseId(uri);
		entry.rowId = rowId;
		Log.logDebug("ChatHistoryDataHelper: addChatEntry: rowId=", rowId);
		return rowId;
	}

	/**
	 * Removes the rows of one remote_uri, limited to TYPE_CALL, TYPE_FILE_TRANSFER, TYPE_STATUS
	 * and TYPE_EMERGENCY, and returns the provider's delete count. Rows of other types for the
	 * same uri remain. The argument order is (uri, iden), the reverse of deleteUserHistory.
	 */
	public static int deleteChatHistoryForUser(ContentResolver resolver, String uri, String iden) {
		final String where = "remote_uri=? AND (type=? OR type=? OR type=? OR type=?)";
		final String where_args[] = new String[] {
		    uri,
		    String.valueOf(HistoryEntry.TYPE_CALL),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_STATUS),
		    String.valueOf(HistoryEntry.TYPE_EMERGENCY)
		};
		int deleted = resolver.delete(HistoryContract.HISTORY_URI, where, where_args);
		return deleted;
	}

	/**
	 * Deletes at most the one row whose _id equals rowId and returns 0 when that id is not
	 * present.
	 */
	public static int deleteEntry(ContentResolver resolver, long rowId, String iden) {
		String where = "_id=?";
		String[] where_args = new String[] { String.valueOf(rowId) };
		int deleted = resolver.delete(HistoryContract.HISTORY_URI, where, where_args);
		return deleted;
	}

	/**
	 * Group rows are found by content2 holding the group session id. Only TYPE_CONTACT,
	 * TYPE_AUDIO, TYPE_NOTIFICATION and TYPE_FILE_TRANSFER rows of that group are removed.
	 */
	public static int deleteGroupChatHistory(ContentResolver resolver, String iden, String groupSessionId) {
		final String where = "content2=? AND (type=? OR type=? OR type=? OR type=?)";
		final String[] where_args = new String[] {
		    groupSessionId,
		    String.valueOf(HistoryEntry.TYPE_CONTACT),
		    String.valueOf(HistoryEntry.TYPE_AUDIO),
		    String.valueOf(HistoryEntry.TYPE_NOTIFICATION),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER)
		};
		final int deleted = resolver.delete(HistoryContract.HISTORY_URI, where, where_args);
		return deleted;
	}

	/**
	 * Removes TYPE_MMS and TYPE_SMS rows from the history table, then adds whatever count
	 * CallLogReader.deleteCallLog returns, so the result sums deletions from two separate stores.
	 */
	public static int deleteCallHistory(final ContentResolver resolver, final String iden) {
		String where = "type=? OR type=?";
		final String[] where_args = new String[] {
		    String.valueOf(HistoryEntry.TYPE_MMS),
		    String.valueOf(HistoryEntry.TYPE_SMS)
		};
		int deleted = resolver.delete(HistoryContract.HISTORY_URI, where, where_args);
		deleted += CallLogReader.deleteCallLog(resolver);
		return deleted;
	}

	/**
	 * Deletes TYPE_AUDIO, TYPE_CONTACT and TYPE_NOTIFICATION rows across every remote uri and
	 * group.
	 */
	public static int deleteFileHistory(ContentResolver resolver, String iden) {
		String where = "type=? OR type=? OR type=?";
		final String where_args[] = new String[] {
		    String.valueOf(HistoryEntry.TYPE_AUDIO),
		    String.valueOf(HistoryEntry.TYPE_CONTACT),
		    String.valueOf(HistoryEntry.TYPE_NOTIFICATION)
		};
		int deleted = resolver.delete(HistoryContract.HISTORY_URI, where, where_args);
		return deleted;
	}

	/**
	 * Deletes file-transfer rows whose content2 holds a non-empty value, which are the group
	 * transfers by the convention used in getChatHistoryForUser. Transfers with a null or empty
	 * content2 are kept.
	 */
	public static int deleteFileHistoryWithContent(ContentResolver resolver, String iden) {
		String where = "type=? AND not content2 is null AND not content2 = ''";
		final String where_args[] = new String[] {
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER)
		};
		int deleted = resolver.delete(HistoryContract.HISTORY_URI, where, where_args);
		return deleted;
	}

	/**
	 * Deletes the first size entries of the list by row id, but only those rows that are also of
	 * the four chat types below. It returns 0 without calling the provider when no id was
	 * collected.
	 */
	public static int deleteChatHistory(final ContentResolver resolver, final String iden, int size, ArrayList entries) {
		String where = "";

		boolean hasCalls = false;
		// convert selected list of history entries to multiple OR where conditions.
		for (int i = 0; i < size && i < entries.size(); i++) {
			final HistoryEntry entry = (HistoryEntry)entries.get(i);
			where += ("_id=" + entry.rowId + " OR ");
			// hasCalls only records that at least one id was appended, so it is false exactly when
			// size is 0 or entries is empty.
			hasCalls = true;
		}

		where = (hasCalls ? ("(" + where + ")").replace(" OR )", ")") : where);
		// Example: row ids 5 and 9 give "_id=5 OR _id=9 OR ". Wrapping makes "(_id=5 OR _id=9 OR
		// )", and the replace trims it to "(_id=5 OR _id=9)". The parentheses stop the OR list
		// from binding to the type clause appended below.
		if (!hasCalls) {
			return 0;
		}

		// add restriction as below so that chat history only deletes specific types of history
		where += " AND (type=? OR type=? OR type=? OR type=?)";

		Log.logDebug("HistoryHandler deleteChatHistory where=\"" + where + "\"");

		// Only the type clause uses placeholders, because the ids were inlined as numbers, so
		// these four values bind in order to the four type=? marks.
		final String[] where_args = new String[] {
		    String.valueOf(HistoryEntry.TYPE_CALL),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_STATUS),
		    String.valueOf(HistoryEntry.TYPE_EMERGENCY)
		};
		int deleted = resolver.delete(HistoryContract.HISTORY_URI, where, where_args);
		return deleted;
	}

	/**
	 * Deletes the listed rows by id with no type filter. remoteUri only gates the call: a null
	 * value deletes nothing and returns 0. At most size entries are used, and fewer if the list is
	 * shorter.
	 */
	public static int deleteSelectedEntries(final ContentResolver resolver, final String iden, final String remoteUri, int size, ArrayList entries) {
		int deleted = 0;
		if (remoteUri != null) {
			String where = "";

			for (int i = 0; i < size && i < entries.size(); i++) {
				final HistoryEntry entry = (HistoryEntry)entries.get(i);
				where += ("_id=" + entry.rowId + " OR ");
			}

			if (where.length() == 0) {
				return deleted;
			}
			where = "(" + where + ")";
			where = where.replace(" OR )", ")");

			// The ids are inlined as longs in the clause, so no selection arguments are passed.
			deleted = resolver.delete(HistoryContract.HISTORY_URI, where, null);
		}

		return deleted;
	}

	/**
	 * Runs four deletes in order and discards their counts: audio, contact and notification rows,
	 * then group file transfers, then every group chat row, then every participant row. An
	 * exception in one step stops the later ones but leaves the earlier deletes done.
	 */
	public static void deleteAllHistory(ContentResolver resolver, String iden) {
		deleteFileHistory(resolver, iden);
		deleteFileHistoryWithContent(resolver, iden);
		deleteAllGroupChats(resolver, iden);
		deleteAllGroupParticipants(resolver);
	}

	/**
	 * uri is passed as a group session id to all three calls, so it must match content2 of history
	 * rows and group_session_id of the group chat and participant tables.
	 */
	public static void deleteHistoryForUser(ContentResolver resolver, String iden, String uri) {
		deleteGroupChatHistory(resolver, iden, uri);
		deleteGroupChat(resolver, iden, uri);
		deleteGroupParticipants(resolver, uri);
	}

	/**
	 * Clears only the history rows of the group. Its group chat row and participants stay in
	 * place.
	 */
	public static void clearGroupChatEntries(ContentResolver resolver, String iden, String contribId) {
		deleteGroupChatHistory(resolver, iden, contribId);
	}

	/**
	 * A null selection deletes every row of the group chat table, and the result is the provider's
	 * count.
	 */
	public static int deleteAllGroupChats(ContentResolver resolver, String unused) {
		int result = 0;
		result += resolver.delete(GroupChatUris.CONTENT_URI, null, null);
		return result;
	}

	/**
	 * A null groupSessionId returns 0 without calling the provider.
	 */
	public static int deleteGroupChat(ContentResolver resolver, String ignored, String groupSessionId) {
		int result = 0;
		if (groupSessionId != null) {
			final String where = "group_session_id=?";
			final String[] where_args = new String[] { groupSessionId };
			result = resolver.delete(GroupChatUris.CONTENT_URI, where, where_args);
		}

		return result;
	}

	/**
	 * Uses the same four-type filter as deleteChatHistoryForUser but applies it to every remote
	 * uri and returns the total deleted.
	 */
	public static int deleteHistoryOfTypes(final ContentResolver resolver, final String iden) {
		final String where = "(type=? OR type=? OR type=? OR type=?)";
		final String[] where_args = new String[] {
		    String.valueOf(HistoryEntry.TYPE_CALL),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_STATUS),
		    String.valueOf(HistoryEntry.TYPE_EMERGENCY)
		};
		final int deleted = resolver.delete(HistoryContract.HISTORY_URI, where, where_args);
		return deleted;
	}

	/**
	 * Applies the same filter as deleteChatHistoryForUser, but the remote uri is the third
	 * parameter here and iden the second.
	 */
	public static int deleteUserHistory(final ContentResolver resolver, final String iden, final String uri) {
		final String where = " remote_uri=? AND (type=? OR type=? OR type=? OR type=?)";
		final String[] where_args = new String[] {
		    uri,
		    String.valueOf(HistoryEntry.TYPE_CALL),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_STATUS),
		    String.valueOf(HistoryEntry.TYPE_EMERGENCY)
		};
		final int deleted = resolver.delete(HistoryContract.HISTORY_URI, where, where_args);
		return deleted;
	}

	/**
	 * Sets extra to 5 on file-transfer rows whose extra is exactly 3, 1, 2 or 7, and returns how
	 * many rows changed. The test is equality, so a row whose extra also carries the 0x400 bit,
	 * such as 1025, is not matched.
	 */
	public static int resetExtraFlags(final ContentResolver resolver) {
		final String[] where_args2 = new String[] {
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(3),
		    String.valueOf(1),
		    String.valueOf(2),
		    String.valueOf(7),
		};
		final ContentValues values = new ContentValues();
		values.put("extra", 5);
		int result = 0;
		result = resolver.update(HistoryContract.HISTORY_URI, values,
		    "type=? AND (extra =? OR extra= ? OR extra= ? OR extra=?)",
		    where_args2);
		return result;
	}

	/**
	 * Pages backwards through TYPE_SMS, TYPE_MMS and TYPE_GROUP rows: only rows dated before
	 * lastLoadTime are read, newest _id first, at most limit of them. The LIMIT clause is carried
	 * inside the sort-order string.
	 */
	public static ArrayList getCallHistory(ContentResolver resolver, String iden, long lastLoadTime,
	    int limit) {
		Log.logDebug("HistoryHandler: getCallHistory: lastLoadTime = " + lastLoadTime);
		final ArrayList result = new ArrayList();
		// lastLoadTime is concatenated into the clause as a long rather than bound, so it compares
		// numerically against the date column.
		final String where = "(type=? OR type=? OR type=? ) AND date<" + lastLoadTime;
		String query = "_id DESC LIMIT " + limit;
		String[] where_args = new String[] {
		    String.valueOf(HistoryEntry.TYPE_SMS),
		    String.valueOf(HistoryEntry.TYPE_MMS),
		    String.valueOf(HistoryEntry.TYPE_GROUP)
		};
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, query);
		try {
			// Each row goes through createEntryFromCursor, so readOnce detection and the stripping
			// of 0x400 apply here as on the other full-row reads.
			if (cursor.moveToFirst()) {
				do {
					final HistoryEntry entry = createEntryFromCursor(cursor);
					result.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * sessionId is bound to remote_uri, so the caller passes the remote party's uri. Unlike
	 * getCallHistory, there is no date bound and no limit.
	 */
	public static ArrayList getCallHistoryForUser(ContentResolver resolver, String iden, String sessionId) {
		Log.logDebug("HistoryHandler: getCallHistoryForUser:");
		final ArrayList result = new ArrayList();
		final String where = "(type=? OR type=? OR type=? ) AND remote_uri=?";
		String query = "_id DESC";
		String[] where_args = new String[] {
		    String.valueOf(HistoryEntry.TYPE_SMS),
		    String.valueOf(HistoryEntry.TYPE_MMS),
		    String.valueOf(HistoryEntry.TYPE_GROUP),
		    sessionId
		};
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, query);
		try {
			if (cursor.moveToFirst()) {
				do {
					final HistoryEntry entry = createEntryFromCursor(cursor);
					result.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * The same id is bound twice so it can match either the content column or msgid. No sort order
	 * is given, so when several rows match, the first one in the provider's default order is
	 * returned; the result is null when none match.
	 */
	public static HistoryEntry findCallHistoryEntry(ContentResolver resolver, String iden, String sessionId) {
		Log.logDebug("HistoryHandler: getCallHistory: sessionId = ", sessionId);
		final String where = "(type=? OR type=? OR type=? ) AND (content=? OR msgid=?)";
		String[] where_args = new String[] {
		    String.valueOf(HistoryEntry.TYPE_SMS),
		    String.valueOf(HistoryEntry.TYPE_MMS),
		    String.valueOf(HistoryEntry.TYPE_GROUP),
		    sessionId,
		    sessionId
		};
		HistoryEntry entry = null;
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, null);
		try {
			if (cursor.moveToFirst()) {
				entry = createEntryFromCursor(cursor);
			}
		} finally {
			cursor.close();
		}
		return entry;
	}

	/**
	 * Selects incoming rows (direction 0) whose extra has the 1024 bit, the same 0x400 bit that
	 * addChatEntry and updateEntry store for incoming readOnce entries. Only TYPE_CALL and
	 * TYPE_FILE_TRANSFER rows are removed, across all users.
	 */
	public static int deleteReadOnceEntries(ContentResolver resolver, String iden) {
		String where = "(direction=0)" +
		    " AND ((extra & " + String.valueOf(1024) + ")=" + String.valueOf(1024) + ")"
		    +
		    " AND (type=? OR type=?)";
		String[] where_args = new String[] {
		    String.valueOf(HistoryEntry.TYPE_CALL),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER)
		};
		int deleted = resolver.delete(HistoryContract.HISTORY_URI, where, where_args);
		return deleted;
	}

	/**
	 * Works like deleteReadOnceEntries but is limited to one remote_uri, which binds after the two
	 * type values.
	 */
	public static int deleteReadOnceEntriesForUser(ContentResolver resolver, String uri, String iden) {
		String where = "(direction=0)" +
		    " AND ((extra & " + String.valueOf(1024) + ")=" + String.valueOf(1024) + ")"
		    +
		    " AND (type=? OR type=?) AND remote_uri=?";
		String[] where_args = new String[] {
		    String.valueOf(HistoryEntry.TYPE_CALL),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    uri
		};
		int deleted = resolver.delete(HistoryContract.HISTORY_URI, where, where_args);
		return deleted;
	}

	/**
	 * Counts unread TYPE_CALL rows of one remote_uri by projecting only _id and taking the cursor
	 * count. A negative count is turned into 0.
	 */
	@Deprecated
	public static int getUnreadCountForUser(ContentResolver resolver, String uri, String iden) {
		String where_args[] = new String[] { uri, "0", String.valueOf(HistoryEntry.TYPE_CALL) };
		final Cursor cursor =
			resolver.query(HistoryContract.HISTORY_URI, new String[] { "_id" },
			    "remote_uri=? AND read=? AND type=?", where_args, null);

		int result = 0;
		try {
			result = cursor.getCount();
		} finally {
			if (result < 0) {
				cursor.close();
				result = 0;
			} else {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Counts unread rows whose content2 equals groupSessionId across the listed types. The
	 * arguments bind in placeholder order: group id, read flag, then the type values.
	 */
	public static int getUnreadGroupCount(final ContentResolver resolver, final String groupSessionId, final String iden) {
		final String where_args[] = new String[] {
		    groupSessionId,
		    "0",
		    String.valueOf(HistoryEntry.TYPE_AUDIO),
		    String.valueOf(HistoryEntry.TYPE_STATUS),
		    String.valueOf(HistoryEntry.TYPE_EMERGENCY),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_STATUS)
		};
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, new String[] { "_id" },
		    "content2=? AND read=? AND (type=? OR type=? OR type=? OR type=? OR type=?)", where_args, null);

		int result = 0;
		try {
			result = cursor.getCount();
		} finally {
			if (result < 0) {
				cursor.close();
				result = 0;
			} else {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Counts unread TYPE_CALL rows across every remote uri.
	 */
	@Deprecated
	public static int getUnreadChatCount(final ContentResolver resolver, final String iden) {
		final String where_args[] = new String[] { "0", String.valueOf(HistoryEntry.TYPE_CALL) };
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, new String[] { "_id" },
		    "read=? AND type=?", where_args, null);

		int result = 0;
		try {
			result = cursor.getCount();
		} finally {
			if (result < 0) {
				cursor.close();
				result = 0;
			} else {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Counts unread file-transfer rows whose remote_uri equals iden. When chattingWith is false,
	 * rows with a content2 value are also excluded. Both branches bind the same arguments; only
	 * the content2 test differs.
	 */
	@Deprecated
	public static int getUnreadCount(ContentResolver resolver, String iden, String uri, boolean chattingWith) {
		String where;
		String where_args[];
		if (chattingWith) {
			where = "remote_uri=? AND read=? AND type=?";
			where_args = new String[] { iden, "0", String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER) };

		} else {
			where = "remote_uri=? AND read=? AND type=? AND content2 IS NULL";
			where_args = new String[] { iden, "0", String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER) };
		}

		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, new String[] { "_id" },
		    where, where_args, null);

		int result = 0;
		try {
			result = cursor.getCount();
		} finally {
			if (result < 0) {
				cursor.close();
				result = 0;
			} else {
				cursor.close();
			}
		}
		return result;
	}

	// Location sharing

	public static ArrayList getLocationSharedList(Context context, String iden, String uri) {
		// Returns, in a list, the newest incoming TYPE_STATUS row of uri inside the time window.
		// The list is empty when no row qualifies and null when the query returns no cursor.
		// Because remote_uri is fixed by the query, the list holds at most one entry.
		ArrayList entries = null;
		// The setting is multiplied by 3,600,000 ms, one hour. For example, a value of 2 gives
		// 7,200,000 ms, so only rows dated within the last two hours before now are read.
		final long duration = SettingsChatFileShareActivity.getShowUsMapValue(context) * 3600000;
		final String where = "type=? AND remote_uri=? AND date>=?";

		final String where_args[] = new String[] {
		    String.valueOf(HistoryEntry.TYPE_STATUS),
		    uri,
		    String.valueOf(System.currentTimeMillis() - duration)
		};

		final Cursor cursor = context.getContentResolver().query(HistoryContract.HISTORY_URI, null, where, where_args, null);
		final HashMap latestByUri = new HashMap();

		Log.logDebug("HistoryHandler: getLocationSharedCount: cursor =", Integer.valueOf(cursor == null ? 0 : cursor.getCount()),
		    " date =", new Date(System.currentTimeMillis() - duration).toString());

		if (cursor != null) {
			try {
				entries = new ArrayList();
				if (cursor.moveToFirst()) {
					do {
						HistoryEntry historyentry = createEntryFromCursor(cursor);
						// A row replaces the stored one for its remote uri only when its timestamp
						// is later and it is incoming. Example: incoming rows at t=100, 300 and
						// 200 first add 100, then swap it for 300, then skip 200, leaving [300].
						// Outgoing rows never enter the map, so they cannot hide an older incoming
						// row.
						if (!latestByUri.containsKey(historyentry.remoteUri) || ((HistoryEntry)latestByUri.get(historyentry.remoteUri)).timestamp < historyentry.timestamp) {
							if (!historyentry.isOutgoing) {
								Log.logDebug("HistoryHandler: getLocationSharedCount: remoteUri =", historyentry.remoteUri, " date =",
								    new Date(historyentry.timestamp).toString());
								// The first time a uri is seen, the map returns null, and removing
								// null from a list that holds no nulls leaves it unchanged.
								entries.remove(latestByUri.get(historyentry.remoteUri));
								entries.add(historyentry);
								latestByUri.put(historyentry.remoteUri, historyentry);
							}
						}
					} while (cursor.moveToNext());
				}

			} catch (Exception exception) {
				// A failure while reading rows is printed, and the entries collected so far are
				// still returned.
				exception.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return entries;
	}

	/**
	 * Finds the newest outgoing (direction 1) TYPE_STATUS row for uri inside the same time window,
	 * using "date DESC LIMIT 1" in the sort order to ask for that single row. Returns null when
	 * nothing matches, when the cursor is null, or when reading fails.
	 */
	public static HistoryEntry getMyLocationSharedEntry(Context context, String iden, String uri) {
		long duration = SettingsChatFileShareActivity.getShowUsMapValue(context) * 3600000;
		Log.logDebug("HistoryHandler: getMyLocationSharedCount: date=", new Date(System.currentTimeMillis() - duration).toString());

		String where = "direction=? AND type=? AND remote_uri=? AND date>=?";
		String where_args[] = new String[] {
		    String.valueOf(1),
		    String.valueOf(HistoryEntry.TYPE_STATUS), uri,
		    String.valueOf(System.currentTimeMillis() - duration),
		};
		final Cursor cursor = context.getContentResolver().query(HistoryContract.HISTORY_URI, null, where, where_args,
		    "date DESC LIMIT 1");
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					HistoryEntry historyentry = createEntryFromCursor(cursor);
					Log.logDebug("HistoryHandler: getMyLocationSharedCount: remoteUri =", historyentry.remoteUri, " date =",
					    new Date(historyentry.timestamp).toString());
					return historyentry;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Group version of getLocationSharedList: rows are selected by content2 equal to contribId, so
	 * several senders can appear, and the newest incoming row per remote uri is kept. Example:
	 * rows (a,100), (b,150), (a,200) give [b@150, a@200], because a's newer row is appended after
	 * b's.
	 */
	public static ArrayList getGroupLocationSharedList(Context context, String contribId, String iden) {
		ArrayList entries = null;
		long duration = SettingsChatFileShareActivity.getShowUsMapValue(context) * 3600000;
		String where = " content2=? AND type=? AND date>=? ";
		String where_args[] = new String[] { contribId, String.valueOf(HistoryEntry.TYPE_STATUS),
		    String.valueOf(System.currentTimeMillis() - duration) };

		final Cursor cursor = context.getContentResolver().query(HistoryContract.HISTORY_URI,
		    null, where, where_args, null);
		final HashMap latestByUri = new HashMap();

		Log.logDebug("HistoryHandler: getGroupLocationSharedCount: cursor =", Integer.valueOf(cursor == null ? 0 : cursor.getCount()),
		    " date=", new Date(System.currentTimeMillis() - duration).toString());

		if (cursor != null) {
			try {
				entries = new ArrayList();
				if (cursor.moveToFirst()) {
					do {
						HistoryEntry historyentry = createEntryFromCursor(cursor);
						if (!latestByUri.containsKey(historyentry.remoteUri) || ((HistoryEntry)latestByUri.get(historyentry.remoteUri)).timestamp < historyentry.timestamp) {
							if (!historyentry.isOutgoing) {
								entries.remove(latestByUri.get(historyentry.remoteUri));
								entries.add(historyentry);
								latestByUri.put(historyentry.remoteUri, historyentry);
							}
						}
					} while (cursor.moveToNext());
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return entries;
	}

	/**
	 * Returns the newest outgoing TYPE_STATUS row of the group within the time window, or null
	 * when none, when the cursor is null, or when reading fails.
	 */
	public static HistoryEntry getMyGroupLocationShared(Context context, String contribId, String iden) {
		long duration = SettingsChatFileShareActivity.getShowUsMapValue(context) * 3600000;
		String where = "direction=? AND content2=? AND type=? AND date>=?";

		String where_args[] = new String[] { String.valueOf(1), contribId, String.valueOf(HistoryEntry.TYPE_STATUS), String.valueOf(System.currentTimeMillis() - duration) };
		final Cursor cursor = context.getContentResolver().query(HistoryContract.HISTORY_URI, null, where, where_args, "date DESC LIMIT 1");
		if (cursor != null)
			try {
				Log.logDebug("HistoryHandler: getMyGroupLocationSharedCount: count=", Integer.valueOf(cursor.getCount()), " date=", new Date(System.currentTimeMillis() - duration).toString());
				if (cursor.moveToFirst()) {
					return createEntryFromCursor(cursor);
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				cursor.close();
			}
		return null;
	}

	/**
	 * Counts unread rows whose extra is exactly 4, the value that markRowReadAndExtra writes.
	 */
	public static int getUnreadExtraCount(ContentResolver resolver, String iden) {
		int result = 0;
		Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, new String[] { "_id" },
		    "extra=? AND read=0", new String[] { String.valueOf(4) }, null);
		try {
			result = cursor.getCount();
		} finally {
			if (result < 0) {
				cursor.close();
				result = 0;
			} else {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Marks every unread row of uri as read, whatever its type, and returns the number of rows
	 * changed.
	 */
	public static int markReadForUser(ContentResolver resolver, String uri, String iden) {
		String where = "remote_uri=? AND read=?";
		String where_args[] = new String[] { uri, "0" };
		ContentValues values = new ContentValues();
		values.put("read", Integer.valueOf(1));
		return resolver.update(HistoryContract.HISTORY_URI, values, where, where_args);
	}

	/**
	 * Only unread TYPE_MMS and TYPE_SMS rows are set to read; the result is the update count
	 * across all users.
	 */
	public static int markCallsAsRead(ContentResolver resolver, String iden) {
		String where = "read=? AND ( type=? OR type= ?)";

		String where_args[] = new String[] {
		    "0",
		    String.valueOf(HistoryEntry.TYPE_MMS),
		    String.valueOf(HistoryEntry.TYPE_SMS),
		};
		ContentValues values = new ContentValues();
		values.put("read", Integer.valueOf(1));
		return resolver.update(HistoryContract.HISTORY_URI, values, where, where_args);
	}

	/**
	 * Reads the same types as getCallHistory, with no date bound or limit, newest _id first.
	 */
	public static ArrayList getAllCallHistory(ContentResolver resolver, String iden) {
		final ArrayList list = new ArrayList();
		final String selection = "(type=? OR type=? OR type=? )";
		String query = "_id DESC";
		String[] where_args = new String[] {
		    String.valueOf(HistoryEntry.TYPE_SMS),
		    String.valueOf(HistoryEntry.TYPE_MMS),
		    String.valueOf(HistoryEntry.TYPE_GROUP)
		};

		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, selection, where_args, query);
		try {
			if (cursor.moveToFirst()) {
				do {
					list.add(createEntryFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns rows of any type with a date strictly later than the given one, newest _id first.
	 */
	public static ArrayList getHistoryAfterDate(ContentResolver resolver, String iden, long date) {
		final ArrayList list = new ArrayList();
		final String selection = "date>?";
		String query = "_id DESC";
		String[] where_args = new String[] {
		    String.valueOf(date)
		};

		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, selection, where_args, query);
		try {
			if (cursor.moveToFirst()) {
				do {
					list.add(createEntryFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Loads every history row into memory, newest _id first; the cost grows with the whole table.
	 */
	public static ArrayList getAllHistory(ContentResolver resolver, String iden) {
		ArrayList result = new ArrayList();
		String query = "_id DESC";
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, null, null, query);
		try {
			if (cursor.moveToFirst()) {
				do {
					result.add(createEntryFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Builds one of two queries. When lastLoadTime > 0, the clause gains "date<?" and the
	 * timestamp binds as the last argument; otherwise neither is added, so the placeholders and
	 * arguments stay paired. File transfers match only when content2 is null. A limit > 0 adds a
	 * LIMIT to the sort order, while 0 or less returns every match.
	 */
	public static ArrayList getChatHistoryForUser(ContentResolver resolver, String uri, String iden, long lastLoadTime, int limit) {
		final ArrayList result = new ArrayList();
		final String where = (lastLoadTime > 0)
		    ? ("remote_uri=? AND (type=? OR type=? OR (type=? AND content2 IS NULL) OR type=? OR type=?)" + " AND date<?")
		    : "remote_uri=? AND (type=? OR type=? OR (type=? AND content2 IS NULL) OR type=? OR type=?)";

		String query = (limit > 0) ? ("_id DESC LIMIT '" + limit + "'") : "_id DESC";
		String[] where_args = (lastLoadTime > 0) ?
		    (new String[] {
		        uri,
		        String.valueOf(HistoryEntry.TYPE_CALL),
		        String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		        String.valueOf(HistoryEntry.TYPE_STATUS),
		        String.valueOf(HistoryEntry.TYPE_NOTIFICATION),
		        String.valueOf(HistoryEntry.TYPE_EMERGENCY),
		        String.valueOf(lastLoadTime)
		    }) :
		    (new String[] {
		        uri,
		        String.valueOf(HistoryEntry.TYPE_CALL),
		        String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		        String.valueOf(HistoryEntry.TYPE_STATUS),
		        String.valueOf(HistoryEntry.TYPE_NOTIFICATION),
		        String.valueOf(HistoryEntry.TYPE_EMERGENCY)
		    });

		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, query);

		try {
			if (cursor.moveToFirst()) {
				do {
					final HistoryEntry entry = createEntryFromCursor(cursor);
					// group file transfers (content2 set) are skipped
					if (entry.type != HistoryEntry.TYPE_FILE_TRANSFER || TextUtils.isEmpty(entry.content2)) {
						result.add(entry);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns every row of one remote_uri with exactly the given type, newest _id first.
	 */
	public static ArrayList getHistoryByType(ContentResolver resolver, String uri, int type, String iden) {
		final ArrayList result = new ArrayList();
		final String where = "remote_uri=? AND type=?";
		final String[] where_args = new String[] { uri, String.valueOf(type) };

		String query = "_id DESC";
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, query);
		try {
			if (cursor.moveToFirst()) {
				do {
					final HistoryEntry entry = createEntryFromCursor(cursor);
					result.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns every row of a group, matched on content2, of the five listed types, newest _id
	 * first.
	 */
	public static ArrayList getGroupChatHistory(final ContentResolver resolver, final String groupSessionId, String iden) {
		final ArrayList result = new ArrayList();
		final String where = "content2=? AND (type=? OR type=? OR type=? OR type=? OR type=?) ";
		final String where_args[] = new String[] {
		    groupSessionId,
		    String.valueOf(HistoryEntry.TYPE_AUDIO),
		    String.valueOf(HistoryEntry.TYPE_CONTACT),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_NOTIFICATION),
		    String.valueOf(HistoryEntry.TYPE_STATUS)
		};

		final String query = "_id DESC";
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, query);
		try {
			if (cursor.moveToFirst()) {
				do {
					final HistoryEntry entry = createEntryFromCursor(cursor);
					result.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Queries every matching row but converts only the first limit of them. The count is checked
	 * after each add, so a limit of 0 still returns one entry when any row matches. A negative
	 * limit makes the ArrayList constructor throw before any row is read.
	 */
	public static ArrayList getGroupChatHistoryLimited(final ContentResolver resolver, String groupSessionId, String ignored, int limit) {
		final ArrayList result;
		final String where = "content2=? AND (type=? OR type=? OR type=? OR type=? OR type=?) ";

		final String where_args[] = new String[] {
		    groupSessionId,
		    String.valueOf(HistoryEntry.TYPE_AUDIO),
		    String.valueOf(HistoryEntry.TYPE_CONTACT),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_NOTIFICATION),
		    String.valueOf(HistoryEntry.TYPE_STATUS)
		};

		final String query = "_id DESC";
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, query);
		try {
			result = new ArrayList(limit);
			if (cursor.moveToFirst()) {
				int count = 0;
				do {
					final HistoryEntry entry = createEntryFromCursor(cursor);
					result.add(entry);

					count++;
				} while (cursor.moveToNext() && count < limit);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns every row of one remote_uri, of any type, newest _id first.
	 */
	public static ArrayList getHistoryForUser(ContentResolver resolver, String uri, String iden) {
		final ArrayList result = new ArrayList();
		final String where = "remote_uri=?";
		final String where_args[] = new String[] { uri };
		final String query = "_id DESC";
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, query);
		try {
			if (cursor.moveToFirst()) {
				do {
					final HistoryEntry entry = createEntryFromCursor(cursor);
					result.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns the row with this _id, or null when it is absent.
	 */
	public static HistoryEntry getEntryById(ContentResolver resolver, long rowId, String iden) {
		HistoryEntry result = null;
		final String where = "_id=?";
		final String where_args[] = new String[] { String.valueOf(rowId) };
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, null);
		try {
			if (cursor.moveToFirst()) {
				result = createEntryFromCursor(cursor);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Matches msgid across all types. When several rows share it, the first row the cursor returns
	 * is used.
	 */
	public static HistoryEntry getEntryByMsgId(ContentResolver resolver, String msgId, String iden) {
		HistoryEntry result = null;
		final String where = "msgid=?";
		final String where_args[] = new String[] { msgId };
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, null);
		try {
			if (cursor.moveToFirst()) {
				result = createEntryFromCursor(cursor);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Looks up a row by type and msgid. A null cursor is tolerated and yields null, as does a
	 * missing row.
	 */
	public static HistoryEntry getEntryByTypeAndMsgId(final ContentResolver resolver, final int type, final String msgId, String iden) {
		final String where = "type=? AND msgid=?";
		final String where_args[] = new String[] { String.valueOf(type), msgId };
		HistoryEntry result = null;

		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = createEntryFromCursor(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * content5 holds what addChatEntry stores from entry.imdn. This lookup compares it with
	 * thumbName, for file-transfer rows only.
	 */
	public static HistoryEntry findEntryByContent5(final ContentResolver resolver, String thumbName, String iden) {
		String where = "type=? AND content5=?";
		String where_args[] = new String[] { String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER), thumbName };
		HistoryEntry entry = null;

		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, where_args, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					entry = createEntryFromCursor(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return entry;
	}

	/**
	 * entry.isRead is set to markRead even when no row was updated, so when this returns false the
	 * in-memory entry can differ from the table.
	 */
	public static boolean markEntryRead(ContentResolver resolver, HistoryEntry entry, boolean markRead) {
		Log.logDebug("HistoryHandler: markAsRead");
		final boolean result = markRowRead(resolver, entry.rowId, markRead);
		entry.isRead = markRead;
		return result;
	}

	/**
	 * Writes the read column for one row and returns true only when the provider reports at least
	 * one updated row.
	 */
	public static boolean markRowRead(ContentResolver resolver, long rowId, boolean markRead) {
		Log.logDebug("HistoryHandler: markAsRead");
		final String where = "_id=?";
		final String[] where_args = new String[] { String.valueOf(rowId) };
		final ContentValues values = new ContentValues();
		values.put("read", Boolean.valueOf(markRead));
		final int updated = resolver.update(HistoryContract.HISTORY_URI, values, where, where_args);
		return updated > 0;
	}

	/**
	 * Replaces the whole extra value with 4 along with read, so any flags stored there before,
	 * including the 0x400 bit, are lost. Rows left in this state count in getUnreadExtraCount
	 * while they are unread.
	 */
	public static boolean markRowReadAndExtra(ContentResolver resolver, long rowId, boolean markRead) {
		final String where = "_id=?";
		final String[] where_args = new String[] { String.valueOf(rowId) };
		final ContentValues values = new ContentValues();
		values.put("extra", 4);
		values.put("read", Boolean.valueOf(markRead));
		final int updated = resolver.update(HistoryContract.HISTORY_URI, values, where, where_args);
		return updated > 0;
	}

	/**
	 * Builds a partial entry from a four-column projection: only rowId, isRead, content2 and
	 * fileSizeText are set, and every other field keeps HistoryEntry's defaults. Only
	 * file-transfer rows match.
	 */
	public static HistoryEntry findEntryByMsgId(final ContentResolver resolver, final String msgId) {
		HistoryEntry entry = null;
		final String where = "msgid=? and type=?";
		final String[] where_args = new String[] { msgId, String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER) };
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, new String[] { "_id", "read",
		    "content2", "content3" }, where, where_args, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					entry = new HistoryEntry();
					entry.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					entry.isRead = (cursor.getInt(cursor.getColumnIndex("read")) == 1);
					entry.content2 = cursor.getString(cursor.getColumnIndex("content2"));
					entry.fileSizeText = cursor.getString(cursor.getColumnIndex("content3"));
				}
			} finally {
				cursor.close();
			}
		}
		return entry;
	}

	/**
	 * Rewrites the changeable columns of the row with entry.rowId. Type, direction, owner,
	 * remote_uri and remote_name are not in the values, so they keep their inserted values. Unlike
	 * addChatEntry, it does not force isRead for readOnce entries.
	 */
	public static boolean updateEntry(ContentResolver resolver, HistoryEntry entry) {
		final String where = "_id=?";
		final String[] where_args = new String[] { String.valueOf(entry.rowId) };
		final ContentValues values = new ContentValues();
		int extra = entry.extraFlags;

		// incoming read-once entries keep the 0x400 bit
		if (entry.readOnce && !entry.isOutgoing) {
			// The bit must be put back because createEntryFromCursor strips it when loading;
			// without this, loading and then updating an entry would clear its readOnce state in
			// the table.
			extra |= 0x400;
		}

		values.put("extra", extra);
		values.put("msgid", entry.msgId);
		values.put("read", entry.isRead);
		values.put("content", entry.content);
		values.put("content2", entry.content2);
		values.put("content3", entry.fileSizeText);
		values.put("content4", entry.deferredUrl);
		values.put("content5", entry.imdn);
		values.put("content6", entry.resumeToken);
		values.put("date", entry.timestamp);
		values.put("sns", entry.sns);
		int updated = resolver.update(HistoryContract.HISTORY_URI, values, where, where_args);
		return updated > 0;
	}

	/**
	 * Converts a row as createEntryFromCursor does and is used for the preview cursors. It differs
	 * in the 0x400 case: any row with the bit is treated as incoming and readOnce, whatever its
	 * direction column holds.
	 */
	static public HistoryEntry createEntrySimple(final Cursor cursor) {

		final HistoryEntry entry = new HistoryEntry();

		int idx_id = cursor.getColumnIndex("_id");
		int idx_type = cursor.getColumnIndex("type");
		int idx_direction = cursor.getColumnIndex("direction");
		int idx_sns = cursor.getColumnIndex("sns");
		int idx_date = cursor.getColumnIndex("date");
		int idx_content = cursor.getColumnIndex("content");
		int idx_content2 = cursor.getColumnIndex("content2");
		int idx_content3 = cursor.getColumnIndex("content3");
		int idx_content4 = cursor.getColumnIndex("content4");
		int idx_content5 = cursor.getColumnIndex("content5");
		int idx_content6 = cursor.getColumnIndex("content6");
		int idx_msg_id = cursor.getColumnIndex("msgid");
		int idx_remote_uri = cursor.getColumnIndex("remote_uri");
		int idx_remote_name = cursor.getColumnIndex("remote_name");
		int idx_extra = cursor.getColumnIndex("extra");
		int idx_read = cursor.getColumnIndex("read");

		// getColumnIndex returns -1 for a column that is not in the cursor, and the reads here
		// assume all sixteen columns are present.
		entry.rowId = cursor.getLong(idx_id);
		entry.type = cursor.getInt(idx_type);
		entry.timestamp = cursor.getLong(idx_date);
		entry.sns = cursor.getInt(idx_sns);
		entry.content = cursor.getString(idx_content);
		entry.content2 = cursor.getString(idx_content2);
		entry.fileSizeText = cursor.getString(idx_content3);
		entry.deferredUrl = cursor.getString(idx_content4);
		entry.imdn = cursor.getString(idx_content5);
		entry.resumeToken = cursor.getString(idx_content6);
		entry.msgId = cursor.getString(idx_msg_id);
		entry.remoteUri = cursor.getString(idx_remote_uri);
		entry.remoteDisplayName = cursor.getString(idx_remote_name);
		entry.extraFlags = cursor.getInt(idx_extra);
		entry.isOutgoing = cursor.getInt(idx_direction) == 1;
		entry.isRead = cursor.getInt(idx_read) == 1;

		Log.logDebug("HistoryHandler: createEntryFromCursorSimple: rowId: ", entry.rowId, " extra ", entry.extraFlags);

		// Example: extra 1028 (0x404) becomes extraFlags 4, with readOnce true and isOutgoing
		// false, even if direction was stored as 1.
		if ((entry.extraFlags & 0x400) == 1024) {
			entry.isOutgoing = false;
			entry.readOnce = true;
			int extra = entry.extraFlags;
			extra &= ~0x400;
			Log.logDebug("ChatHistoryDataHelper: createEntryFromCursor: extra ", String.valueOf(entry.extraFlags), " => ",
			    String.valueOf(extra));
			entry.extraFlags = extra;
		}

		return entry;
	}

	// Creates an entry from the current cursor row
	private static HistoryEntry createEntryFromCursor(Cursor cursor) {

		final HistoryEntry entry = new HistoryEntry();

		int idx_id = cursor.getColumnIndex("_id");
		int idx_type = cursor.getColumnIndex("type");
		int idx_direction = cursor.getColumnIndex("direction");
		int idx_date = cursor.getColumnIndex("date");
		int idx_sns = cursor.getColumnIndex("sns");
		int idx_content = cursor.getColumnIndex("content");
		int idx_content2 = cursor.getColumnIndex("content2");
		int idx_content3 = cursor.getColumnIndex("content3");
		int idx_content4 = cursor.getColumnIndex("content4");
		int idx_content5 = cursor.getColumnIndex("content5");
		int idx_content6 = cursor.getColumnIndex("content6");
		int idx_msg_id = cursor.getColumnIndex("msgid");
		int idx_remote_uri = cursor.getColumnIndex("remote_uri");
		int idx_remote_name = cursor.getColumnIndex("remote_name");
		int idx_extra = cursor.getColumnIndex("extra");
		int idx_read = cursor.getColumnIndex("read");

		// direction is read before the flag check because the 0x400 handling below depends on
		// isOutgoing.
		entry.rowId = cursor.getLong(idx_id);
		entry.type = cursor.getInt(idx_type);
		entry.isOutgoing = cursor.getInt(idx_direction) == 1;
		entry.timestamp = cursor.getLong(idx_date);
		entry.sns = cursor.getInt(idx_sns);
		entry.content = cursor.getString(idx_content);
		entry.content2 = cursor.getString(idx_content2);
		entry.fileSizeText = cursor.getString(idx_content3);
		entry.deferredUrl = cursor.getString(idx_content4);
		entry.imdn = cursor.getString(idx_content5);
		entry.resumeToken = cursor.getString(idx_content6);
		entry.msgId = cursor.getString(idx_msg_id);
		entry.remoteUri = cursor.getString(idx_remote_uri);
		entry.remoteDisplayName = cursor.getString(idx_remote_name);
		entry.extraFlags = cursor.getInt(idx_extra);

		// Only incoming rows lose the bit. Example: incoming extra 1025 gives extraFlags 1 and
		// readOnce true, while an outgoing row keeps 1025 and readOnce stays false.
		if (!entry.isOutgoing && (entry.extraFlags & 0x400) == 1024) {
			entry.readOnce = true;
			int extra = entry.extraFlags;
			extra &= ~0x400;
			Log.logDebug("ChatHistoryDataHelper: createEntryFromCursor: extra ", String.valueOf(entry.extraFlags), " => ",
			    String.valueOf(extra));
			entry.extraFlags = extra;
		}

		entry.isRead = cursor.getInt(idx_read) == 1;
		return entry;
	}

	/**
	 * Counts unread rows of the five listed types across all users and groups; a negative cursor
	 * count is turned into 0.
	 */
	public static int getUnreadCountAll(ContentResolver resolver, String iden) {
		int result = 0;
		String[] where_args = new String[] {
		    "0",
		    String.valueOf(HistoryEntry.TYPE_CALL),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_AUDIO),
		    String.valueOf(HistoryEntry.TYPE_STATUS),
		    String.valueOf(HistoryEntry.TYPE_EMERGENCY)
		};
		final Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, new String[] { "_id" },
		    "read=? AND (type=? OR type=? OR type=? OR type=? OR type=?)", where_args, null);

		try {
			result = cursor.getCount();
		} finally {
			if (result < 0) {
				cursor.close();
				result = 0;
			} else {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Adds two sources. The first is unread history rows of the four chat types whose remote_uri
	 * differs from sip_uri, together with every unread TYPE_AUDIO row whatever its uri. The second
	 * is every value in MmsSmsHelper.getUnreadMsgCountMap. Example: 3 matching rows and a map
	 * {a=2, b=1} give 6.
	 */
	public static int getUnreadMessageCount(Context context, ContentResolver resolver, String iden, String sip_uri) {
		int result = 0;
		Cursor cursor = null;

		// A null sip_uri is bound as an empty string, so the != test always receives a bound
		// value.
		String where_args[] = new String[] {
		    "0",
		    sip_uri != null ? sip_uri : "",
		    String.valueOf(HistoryEntry.TYPE_CALL),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_STATUS),
		    String.valueOf(HistoryEntry.TYPE_EMERGENCY),
		    String.valueOf(HistoryEntry.TYPE_AUDIO)
		};
		cursor = resolver.query(HistoryContract.HISTORY_URI, new String[] { "_id" },
		    "read=? AND (((remote_uri != ?) AND (type=? OR type=? OR type=? OR type=?)) OR (type=?))",
		    where_args, null);

		if (cursor != null) {
			try {
				int count = cursor.getCount();
				if (count >= 0) {
					result += count;
				}
			} finally {
				cursor.close();
			}
		}

		// The map values are summed without regard to their keys, so each entry adds to the total.
		Map<String, Integer> unreadMsgCountMap = MmsSmsHelper.getUnreadMsgCountMap(context);
		for (Integer unreadMsgCount : unreadMsgCountMap.values()) {
			result += unreadMsgCount.intValue();
		}

		return result;
	}

	/**
	 * Group-screen version of the count: unread rows of the five types that do not belong to
	 * contribId, plus the MmsSmsHelper counts. The row count is added only when it is not
	 * negative.
	 */
	public static int getUnreadGroupMessageCount(Context context, ContentResolver resolver, String iden, String contribId) {
		int result = 0;
		Cursor cursor = null;

		String where_args[] = new String[] {
		    "0",
		    contribId != null ? contribId : "",
		    String.valueOf(HistoryEntry.TYPE_CALL),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_STATUS),
		    String.valueOf(HistoryEntry.TYPE_EMERGENCY),
		    String.valueOf(HistoryEntry.TYPE_AUDIO)
		};
		// "content2 IS NULL" is needed because in SQL "content2 != ?" is not true for a NULL
		// content2, so rows with no group id would otherwise drop out of the count.
		cursor = resolver.query(HistoryContract.HISTORY_URI, new String[] { "_id" },
		    "read=? AND (content2 != ? OR content2 IS NULL) AND (type=? OR type=? OR type=? OR type=? OR type=?)",
		    where_args, null);

		if (cursor != null) {
			try {
				int count = cursor.getCount();
				if (count >= 0) {
					result += count;
				}

				Log.logDebug("HistoryHandler: getUnreadMessageCountForChatTopBarForGroup: count=", Integer.valueOf(count));
			} finally {
				cursor.close();
			}
		}

		Map<String, Integer> unreadMsgCountMap = MmsSmsHelper.getUnreadMsgCountMap(context);
		for (Integer unreadMsgCount : unreadMsgCountMap.values()) {
			result += unreadMsgCount.intValue();
		}

		return result;
	}

	/**
	 * Reads the preview URI with iden as the only selection argument and no selection text,
	 * converting each row with createEntrySimple. Returns an empty list when the cursor is null.
	 */
	public static List loadPreviewEntries(final ContentResolver cr, String iden) {

		Cursor result = cr.query(HistoryContract.HISTORY_PREVIEW_URI, null, null, new String[] {
		    iden
		}, null);

		List<HistoryEntry> historyEntries = new ArrayList<HistoryEntry>();

		if (result != null) {
			try {
				if (result != null && result.moveToFirst()) {
					do {
						historyEntries.add(createEntrySimple(result));
					} while (result.moveToNext());
				}
			} finally {
				result.close();
			}
		}

		return historyEntries;
	}

	/**
	 * Always loads the default preview, through filter 0.
	 */
	public static List loadPreviewHistory(ContentResolver contentResolver, String iden) {
		return loadPreviewHistoryByFlag(contentResolver, iden, true);
	}

	/**
	 * Passing true selects filter 0 and false selects filter 1.
	 */
	public static List loadPreviewHistoryByFlag(ContentResolver contentResolver, String iden, boolean flag) {
		return flag ? loadHistoryPreviewLite(contentResolver, iden, 0) : loadHistoryPreviewLite(contentResolver, iden, 1);
	}

	/**
	 * Loads the history preview; filter 1 and 2 select the alternative preview URIs.
	 */
	public static List loadHistoryPreviewLite(final ContentResolver cr, String iden, final int filter) {
		SystemClock.currentThreadTimeMillis();

		// Any filter value other than 1 or 2, including 0, falls back to HISTORY_PREVIEW_URI. No
		// selection or arguments are passed.
		Cursor result = cr.query(
		    filter == 1 ? HistoryContract.HISTORY_PREVIEW_NO_MMS_URI : filter == 2 ? HistoryContract.HISTORY_PREVIEW_MMS_ONLY_URI : HistoryContract.HISTORY_PREVIEW_URI, null, null, null, null);

		SystemClock.currentThreadTimeMillis();

		Log.logDebug("HistoryHandler: loadHistoryPreviewLite: count: ", result.getCount());

		List<HistoryEntry> historyEntries = new ArrayList<HistoryEntry>();

		if (result != null) {
			try {
				if (result != null && result.moveToFirst()) {
					do {
						historyEntries.add(createEntrySimple(result));
					} while (result.moveToNext());
				}

				SystemClock.currentThreadTimeMillis();

				if (filter != 2) {
					Log.logDebug("HistoryHandler: loadHistoryPreviewLite: ignore group chat, they are loaded from their own table elsewhere.");
				}

				List<HistoryEntry> list = null;

				if (list != null) {
					list.addAll(historyEntries);
					historyEntries = list;
				}
			} finally {
				if (result != null) {
					result.close();
				}
			}
		}

		return historyEntries;
	}

	/**
	 * Builds light entries from five projected columns read by position, so the projection order
	 * (remote_uri, date, content, type, sns) must match indices 0 to 4. Only TYPE_CALL rows are
	 * read, one entry per row. The list is returned from inside the try, and the finally block
	 * still closes the cursor.
	 */
	public static List getRecentUsers(ContentResolver resolver, String iden) {

		final String whereClause = "type=? ";
		final String[] whereArgs = new String[] { String.valueOf(HistoryEntry.TYPE_CALL) };

		String query = "remote_uri|_id DESC";

		final Cursor cursor = resolver.query(
		    HistoryContract.HISTORY_URI,
		    new String[] { "remote_uri", "date", "content", "type", "sns" },
		    whereClause, whereArgs, query);
		try {
			final List<HistoryEntry> entrys = new ArrayList<HistoryEntry>();
			if (cursor.moveToFirst()) {
				do {
					final HistoryEntry entry = new HistoryEntry();
					entry.remoteUri = cursor.getString(0);
					entry.timestamp = cursor.getLong(1);
					entry.content = cursor.getString(2);
					entry.type = cursor.getInt(3);
					entry.sns = cursor.getInt(4);
					entrys.add(entry);
				} while (cursor.moveToNext());
			}
			return entrys;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the remote_uri of each unread row of the five listed types, in cursor order. This
	 * method removes no duplicates, so a uri appears once for every row the cursor returns for it.
	 */
	public static List getUsersWithUnreadMsgs(ContentResolver resolver, String uri) {

		final String whereClause = "read=? AND (type=? OR type=? OR type=? OR type=? OR type=?)";

		final String[] whereArgs = new String[] {
		    "0",
		    String.valueOf(HistoryEntry.TYPE_CALL),
		    String.valueOf(HistoryEntry.TYPE_AUDIO),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_STATUS),
		    String.valueOf(HistoryEntry.TYPE_EMERGENCY)
		};

		String query = "remote_uri|";

		final String[] projection = new String[] { "remote_uri" };
		final Cursor cursor = resolver.query(
		    HistoryContract.HISTORY_URI, projection, whereClause, whereArgs, query);
		try {
			final List<String> entrys = new ArrayList<String>();

			Log.logDebug("HistoryHandler: getUsersWithUnreadMsgs: result: ", cursor.getCount(),
			    " myselfUri: ", uri, " where: ", whereClause, " where arg: ", whereArgs, " order by:", query);

			if (cursor.moveToFirst()) {
				do {
					final String entry = cursor.getString(0);
					entrys.add(entry);
				} while (cursor.moveToNext());

			}

			return entrys;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Every row returned adds its remote_uri, with no filter on type or read state.
	 */
	public static List getRecentUris(ContentResolver resolver, String iden) {
		String query = "remote_uri|";
		final String[] projection = new String[] { "remote_uri" };
		final Cursor cursor = resolver.query(
		    HistoryContract.HISTORY_URI, projection, null, null, query);
		try {
			final List<String> entrys = new ArrayList<String>();
			if (cursor.moveToFirst()) {
				do {
					final String entry = cursor.getString(0);
					entrys.add(entry);
				} while (cursor.moveToNext());
			}
			Log.logDebug("HistoryHandler: recents size=", Integer.valueOf(entrys.size()));
			return entrys;
		} finally {
			cursor.close();
		}
	}

	/**
	 * extra must equal 4096 exactly, so a row whose extra has other bits set as well is not
	 * returned. Rows come oldest _id first. Returns null only when the query yields no cursor.
	 */
	public static List getFlaggedEntries(final ContentResolver cr, String iden) {
		Cursor cursor = cr.query(HistoryContract.HISTORY_URI, null,
		    "type=? AND extra=?",
		    new String[] { String.valueOf(HistoryEntry.TYPE_CALL), String.valueOf(4096) },
		    "_id ASC");

		List<HistoryEntry> list = null;

		if (cursor != null) {
			try {
				list = new ArrayList<HistoryEntry>(cursor.getCount());
				if (cursor.moveToFirst()) {
					do {
						HistoryEntry entry = createEntryFromCursor(cursor);
						list.add(entry);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Audio rows are sorted by content2 first, so each group's flagged rows are adjacent, oldest
	 * _id first within the group.
	 */
	public static List getFlaggedGroupEntries(final ContentResolver cr, String iden) {
		Cursor cursor = cr.query(HistoryContract.HISTORY_URI, null,
		    "type=? AND extra=?",
		    new String[] { String.valueOf(HistoryEntry.TYPE_AUDIO), String.valueOf(4096) },
		    "content2, _id ASC");

		List<HistoryEntry> list = null;

		if (cursor != null) {
			try {
				list = new ArrayList<HistoryEntry>(cursor.getCount());
				if (cursor.moveToFirst()) {
					do {
						HistoryEntry entry = createEntryFromCursor(cursor);
						list.add(entry);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Selects incoming (direction 0) TYPE_CALL rows whose extra is exactly 32, oldest first; null
	 * only when there is no cursor.
	 */
	public static List getFlaggedOutgoingEntries(final ContentResolver cr, String iden) {
		Cursor cursor = cr.query(HistoryContract.HISTORY_URI, null,
		    "type=? AND direction=? AND extra=?",
		    new String[] { String.valueOf(HistoryEntry.TYPE_CALL), "0", String.valueOf(32) },
		    "_id ASC");

		List<HistoryEntry> list = null;

		if (cursor != null) {
			try {
				list = new ArrayList<HistoryEntry>(cursor.getCount());
				if (cursor.moveToFirst()) {
					do {
						HistoryEntry entry = createEntryFromCursor(cursor);
						list.add(entry);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Throws a RuntimeException on every call.
	 */
	public static List getRemovedHistory(ContentResolver resolver, String iden) {
		throw new RuntimeException("This method has been removed");
	}

	/**
	 * Sorting by date DESC makes the first row the group's latest activity across the four types.
	 * Returns -1 when no row matches or the cursor is null.
	 */
	public static long getLatestGroupDate(final ContentResolver cr, String contributionId, String iden) {

		String query = "( type=? OR type=? OR type=? OR type=? ) AND content2=?";
		String[] whereArgs = new String[] {
		    String.valueOf(HistoryEntry.TYPE_AUDIO),
		    String.valueOf(HistoryEntry.TYPE_CONTACT),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_NOTIFICATION),
		    contributionId
		};

		final Cursor cursor = cr.query(
		    HistoryContract.HISTORY_URI, new String[] { "date" }, query, whereArgs, "date DESC");
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}

		return -1;
	}

	/**
	 * Returns content2 of the first file-transfer row with this msgid, or null when there is none.
	 */
	public static String getContent2ByMsgId(ContentResolver resolver, String msgId) {
		String where = "msgid=? and type=?";
		String[] where_args = new String[] { msgId, String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER) };
		String contributionId = null;
		Cursor c = resolver.query(HistoryContract.HISTORY_URI, new String[] { "content2" },
		    where, where_args, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					contributionId = c.getString(c.getColumnIndex("content2"));
				}
			} finally {
				c.close();
			}
		}

		return contributionId;
	}

	/**
	 * Maps each row's content2 to its entry, so a later row with the same content2 replaces an
	 * earlier one. Returns null, not an empty map, when the cursor is null or empty.
	 */
	public static HashMap getPreviewGroupChatMessages(ContentResolver resolver, String iden) {
		HashMap lastGroupMessageMap = null;

		String[] where_args = new String[] {
		    iden
		};

		Cursor cursor = resolver.query(HistoryContract.HISTORY_PREVIEW_GROUP_URI, null, null, where_args, null);

		Log.logDebug("HistoryHandler: getPreviewGroupChatMessage_2 : cusor size =", Integer.valueOf(cursor == null ? 0 : cursor.getCount()));

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					lastGroupMessageMap = new HashMap(cursor.getCount());
					do {
						HistoryEntry entry = createEntryFromCursor(cursor);
						lastGroupMessageMap.put(entry.content2, entry);

						Log.logDebug("HistoryHandler: getPreviewGroupChatMessage_2 : entry : type ", Integer.valueOf(entry.type),
						    ", content = ", entry.content, ", content2 = ", entry.content2);

					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		return lastGroupMessageMap;
	}

	/**
	 * Returns every group chat row, newest _id first, and an empty list when there are none.
	 */
	public static ArrayList getAllGroupChatEntries(final ContentResolver cr, String iden) {
		final ArrayList histories = new ArrayList();

		Cursor cursor = cr.query(GroupChatUris.CONTENT_URI, null, null, null, "_id DESC");

		if (cursor != null) {
			cursor.moveToFirst();
			try {
				if (cursor.moveToFirst()) {
					do {
						final GroupChatEntry entry = createGroupChatEntry(cursor);
						histories.add(entry);

						Log.logDebug("HistoryHandler: getAllGroupChatEntry: add");
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		return histories;

	}

	/**
	 * Groups participant rows by group_session_id in one pass. Sorting on that column keeps each
	 * group's rows adjacent, and a new list starts whenever the id changes; if one group's rows
	 * were split, the later run would put a fresh list under the same key. Example: rows g1, g1,
	 * g2 give {g1=[2 entries], g2=[1 entry]}.
	 */
	public static HashMap getGroupParticipantsMap(final ContentResolver resolver, String iden) {

		String query = "group_session_id";

		HashMap all = new HashMap();
		List list = null;
		String gsi = null;

		final Cursor cursor = resolver.query(
		    GroupParticipantUris.CONTENT_URI, null, null, null, query);

		if (cursor != null) {
			cursor.moveToFirst();
			try {
				if (cursor.moveToFirst()) {
					do {
						final GroupChatParticipantEntry entry = createGroupParticipantEntry(cursor);
						if (gsi == null || !gsi.equals(entry.groupSessionId)) {
							gsi = entry.groupSessionId;
							list = new ArrayList(3);
							all.put(gsi, list);
						}

						// list is set on the first row, because gsi starts null and that sends the
						// first row through the branch above.
						list.add(entry);

					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		return all;
	}

	/**
	 * Returns the participant matching both the group id and the uri, or null when either argument
	 * is null or no row matches.
	 */
	public static GroupChatParticipantEntry getGroupParticipant(ContentResolver resolver, String groupSessionId, String uri) {
		GroupChatParticipantEntry entry = null;
		if (groupSessionId != null && uri != null) {
			String first = "group_session_id=? AND participant_uri=?";
			String second[] = new String[] { groupSessionId, uri };

			Cursor cursor = resolver.query(GroupParticipantUris.CONTENT_URI, null, first, second, null);

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						entry = createGroupParticipantEntry(cursor);
					}
				} finally {
					cursor.close();
				}
			}
		}

		return entry;
	}

	/**
	 * Never returns null: a null id or a null cursor gives an empty list. Participants come newest
	 * _id first.
	 */
	public static ArrayList getGroupParticipants(final ContentResolver cr, String groupSessionId) {
		ArrayList list = null;

		if (groupSessionId == null) {
			list = new ArrayList(0);
		} else {

			String where = "group_session_id=?";
			String[] where_args = new String[] { groupSessionId };

			Cursor cursor = cr.query(GroupParticipantUris.CONTENT_URI, null, where, where_args, "_id DESC");

			if (cursor != null) {
				try {
					list = new ArrayList(cursor.getCount());
					if (cursor.moveToFirst()) {
						do {
							final GroupChatParticipantEntry entry = createGroupParticipantEntry(cursor);

							list.add(entry);

						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			} else {
				list = new ArrayList(0);
			}
		}
		return list;
	}

	/**
	 * Deletes every participant row of sessionId first. It then inserts only the entries whose
	 * groupSessionId equals sessionId and whose participantUri is non-empty; others are skipped
	 * without notice. A null sessionId leaves the table untouched.
	 */
	public static void replaceGroupParticipants(final ContentResolver cr, String sessionId, List participants) {

		if (sessionId != null) {
			deleteGroupParticipants(cr, sessionId);
			for (Iterator<GroupChatParticipantEntry> iterator = participants.iterator(); iterator.hasNext();) {

				GroupChatParticipantEntry p = iterator.next();
				if (sessionId.equals(p.groupSessionId) && p.participantUri != null && p.participantUri.length() > 0) {
					final ContentValues values = new ContentValues();
					values.put("group_session_id", sessionId);
					values.put("participant_uri", p.participantUri);
					values.put("participant_name", p.participantName);
					values.put("data1", p.data1);
					values.put("data2", p.data2);
					values.put("data3", p.data3);
					cr.insert(GroupParticipantUris.CONTENT_URI, values);
				}
			}
		}

	}

	/**
	 * Renames one participant of a group. Returns the rows changed, or 0 when sessionId is null or
	 * nothing matches.
	 */
	public static int updateParticipantName(final ContentResolver cr, String sessionId, String sip, String name) {
		int result = 0;
		if (sessionId != null) {
			ContentValues values = new ContentValues();
			values.put("participant_name", name);

			String where = "group_session_id =? AND participant_uri=?";

			String[] where_args = new String[] { sessionId, sip };

			result = cr.update(GroupParticipantUris.CONTENT_URI, values, where, where_args);
		}

		return result;
	}

	/**
	 * Returns the provider's insert URI, or null without inserting when p, its groupSessionId or
	 * its participantUri is null. Unlike replaceGroupParticipants, an empty participantUri is
	 * accepted.
	 */
	public static Uri addGroupParticipant(final ContentResolver cr, GroupChatParticipantEntry p) {
		Uri uri = null;
		if (p != null && p.groupSessionId != null && p.participantUri != null) {
			ContentValues values = new ContentValues();
			values.put("group_session_id", p.groupSessionId);
			values.put("participant_uri", p.participantUri);
			values.put("participant_name", p.participantName);
			values.put("data1", p.data1);
			values.put("data2", p.data2);
			values.put("data3", p.data3);
			uri = cr.insert(GroupParticipantUris.CONTENT_URI, values);
		}
		return uri;
	}

	/**
	 * Removes all participants of one group; a null id returns 0 without calling the provider.
	 */
	public static int deleteGroupParticipants(final ContentResolver resolver, String sessionId) {
		int result = 0;

		if (sessionId != null) {
			String where = "group_session_id=?";
			String[] where_args = new String[] { sessionId };
			result = resolver.delete(GroupParticipantUris.CONTENT_URI, where, where_args);
		}

		return result;

	}

	/**
	 * Removes a single participant; returns 0 without a provider call when either argument is
	 * null.
	 */
	public static int deleteGroupParticipant(final ContentResolver resolver, String groupSessionId, String uri) {
		int result = 0;

		if (groupSessionId != null && uri != null) {
			String where = "group_session_id=? AND participant_uri=?";
			String[] where_args = new String[] { groupSessionId, uri };
			result = resolver.delete(GroupParticipantUris.CONTENT_URI, where, where_args);
		}

		return result;

	}

	/**
	 * A null selection deletes every participant row of every group.
	 */
	public static int deleteAllGroupParticipants(final ContentResolver resolver) {
		int result = 0;
		result = resolver.delete(GroupParticipantUris.CONTENT_URI, null, null);
		return result;
	}

	/**
	 * Reads the seven participant columns by name, so the cursor must come from the participant
	 * table.
	 */
	private static GroupChatParticipantEntry createGroupParticipantEntry(final Cursor cursor) {
		final GroupChatParticipantEntry entry = new GroupChatParticipantEntry();

		int idx_id = cursor.getColumnIndex("_id");
		int idx_group_session_id = cursor.getColumnIndex("group_session_id");
		int idx_participant_uri = cursor.getColumnIndex("participant_uri");
		int idx_participant_name = cursor.getColumnIndex("participant_name");
		int idx_data1 = cursor.getColumnIndex("data1");
		int idx_data2 = cursor.getColumnIndex("data2");
		int idx_data3 = cursor.getColumnIndex("data3");

		entry.id = cursor.getLong(idx_id);
		entry.groupSessionId = cursor.getString(idx_group_session_id);
		entry.participantUri = cursor.getString(idx_participant_uri);
		entry.participantName = cursor.getString(idx_participant_name);
		entry.data1 = cursor.getString(idx_data1);
		entry.data2 = cursor.getString(idx_data2);
		entry.data3 = cursor.getString(idx_data3);

		return entry;
	}

	public static int cleanThumbnailsTable(ContentResolver resolver) {

		// keep only the newest 200 rows
		String where = "_id NOT IN ( SELECT _id FROM THUMBNAILS_TABLE ORDER BY _id DESC LIMIT ? ) ";
		// Example: with ids 1 to 250, the subquery returns 51 to 250 and ids 1 to 50 are deleted.
		// The limit is bound as an argument, but the table name THUMBNAILS_TABLE is written into
		// the subquery itself.
		String[] where_args = new String[] { String.valueOf(200) };
		int result = resolver.delete(ThumbnailsContract.THUMBNAILS_URI, where, where_args);

		Log.logDebug("HistoryHandler: cleanThumbnailsTable: result =", Integer.valueOf(result));
		return result;
	}

	/**
	 * Stores ftId as session_id and the thumbnail bytes in data, with content type, file name and
	 * path in data1 to data3. Returns the new row id and writes it into entry.rowId.
	 */
	public static long addThumbnailsEntry(ContentResolver resolver, ThumbnailsEntry entry) {
		long rowId;

		final ContentValues values = new ContentValues();
		values.put("session_id", entry.ftId);
		values.put("type", entry.type);
		values.put("data", entry.thumb);
		values.put("data1", entry.contentType);
		values.put("data2", entry.fileName);
		values.put("data3", entry.thumbnailPath);

		final Uri uri = resolver.insert(ThumbnailsContract.THUMBNAILS_URI, values);
		rowId = ContentUris.parseId(uri);
		entry.rowId = rowId;
		Log.logDebug("HistoryHandler: addThumbnailsEntry: rowId=", Long.valueOf(rowId), " data = ", entry.thumb);
		return rowId;
	}

	/**
	 * Returns the newest thumbnail row for a session id, or null when the id is null or has no
	 * row.
	 */
	public static ThumbnailsEntry getThumbnailsEntry(ContentResolver resolver, String sessionId) {
		ThumbnailsEntry entry = null;

		if (sessionId != null) {

			String where = "session_id=?";
			String[] where_args = new String[] { sessionId };

			Cursor cursor = resolver.query(ThumbnailsContract.THUMBNAILS_URI, null, where, where_args, "_id DESC");

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						entry = createThumbnailsEntry(cursor);
					}
				} finally {
					cursor.close();
				}
			}
		}

		return entry;
	}

	/**
	 * Decodes the newest stored thumbnail blob. Returns null when there is no row, the blob is
	 * null, or BitmapFactory cannot decode the bytes.
	 */
	public static Bitmap getThumbnailBitmap(ContentResolver cr, String sessionId) {

		ThumbnailsEntry entry = getThumbnailsEntry(cr, sessionId);

		Bitmap bitmap = null;
		if (entry != null && entry.thumb != null) {
			bitmap = BitmapFactory.decodeByteArray(entry.thumb, 0, entry.thumb.length);
		}
		return bitmap;
	}

	/**
	 * Maps session_id back to ftId and the data columns to thumb, contentType, fileName and
	 * thumbnailPath, the reverse of addThumbnailsEntry.
	 */
	private static ThumbnailsEntry createThumbnailsEntry(final Cursor cursor) {
		final ThumbnailsEntry entry = new ThumbnailsEntry();

		int idx_id = cursor.getColumnIndex("_id");
		int idx_group_session_id = cursor.getColumnIndex("session_id");
		int idx_type = cursor.getColumnIndex("type");

		int idx_data = cursor.getColumnIndex("data");
		int idx_data1 = cursor.getColumnIndex("data1");
		int idx_data2 = cursor.getColumnIndex("data2");
		int idx_data3 = cursor.getColumnIndex("data3");

		entry.rowId = cursor.getLong(idx_id);
		entry.ftId = cursor.getString(idx_group_session_id);
		entry.type = cursor.getInt(idx_type);
		entry.thumb = cursor.getBlob(idx_data);
		entry.contentType = cursor.getString(idx_data1);
		entry.fileName = cursor.getString(idx_data2);
		entry.thumbnailPath = cursor.getString(idx_data3);

		return entry;
	}

	/**
	 * Returns the newest group chat row for groupSessionId. Returns null when either argument is
	 * null; only groupSessionId goes into the query.
	 */
	public static GroupChatEntry getGroupChatEntry(ContentResolver resolver, String iden, String groupSessionId) {
		GroupChatEntry entry = null;

		if (groupSessionId != null && iden != null) {

			String where = "group_session_id=?";
			String[] where_args = new String[] { groupSessionId };

			Cursor cursor = resolver.query(GroupChatUris.CONTENT_URI, null, where, where_args, "_id DESC");

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						entry = createGroupChatEntry(cursor);
					}
				} finally {
					cursor.close();
				}
			}
		}

		return entry;
	}

	/**
	 * Reads the eleven group chat columns by name into a GroupChatEntry.
	 */
	private static GroupChatEntry createGroupChatEntry(final Cursor cursor) {
		final GroupChatEntry entry = new GroupChatEntry();

		int idx_id = cursor.getColumnIndex("_id");
		int idx_remote_uri = cursor.getColumnIndex("remote_uri");
		int idx_remote_name = cursor.getColumnIndex("remote_name");
		int idx_group_session_id = cursor.getColumnIndex("group_session_id");
		int idx_subject = cursor.getColumnIndex("subject");
		int idx_state = cursor.getColumnIndex("state");
		int idx_end_reason = cursor.getColumnIndex("end_reason");
		int idx_creation_date = cursor.getColumnIndex("creation_date");

		int idx_data1 = cursor.getColumnIndex("data1");
		int idx_data2 = cursor.getColumnIndex("data2");
		int idx_data3 = cursor.getColumnIndex("data3");

		entry.id = cursor.getLong(idx_id);
		entry.remoteUri = cursor.getString(idx_remote_uri);
		entry.remoteName = cursor.getString(idx_remote_name);
		entry.groupSessionId = cursor.getString(idx_group_session_id);
		entry.subject = cursor.getString(idx_subject);
		entry.state = cursor.getInt(idx_state);
		entry.endReason = cursor.getString(idx_end_reason);
		entry.creationDate = cursor.getLong(idx_creation_date);
		entry.data1 = cursor.getString(idx_data1);
		entry.data2 = cursor.getString(idx_data2);
		entry.data3 = cursor.getString(idx_data3);

		return entry;

	}

	/**
	 * Updates the row with entry.id and writes only state, end_reason, subject and data1 to data3,
	 * so remote uri, session id and creation date keep their stored values.
	 */
	public static boolean updateGroupChatEntry(ContentResolver resolver, GroupChatEntry entry) {

		String where = "_id=?";
		String[] where_args = new String[] { String.valueOf(entry.id) };

		ContentValues values = new ContentValues();

		values.put("state", entry.state);
		values.put("end_reason", entry.endReason);
		values.put("subject", entry.subject);
		values.put("data1", entry.data1);
		values.put("data2", entry.data2);
		values.put("data3", entry.data3);

		int updated = resolver.update(GroupChatUris.CONTENT_URI, values, where, where_args);

		Log.logDebug("HistoryHandler: updateGroupChatEntry: updated count=", Integer.valueOf(updated));

		return updated > 0;
	}

	/**
	 * Every row with this group_session_id receives the new data2; returns true when at least one
	 * row changed.
	 */
	public static boolean updateGroupChatData2(ContentResolver resolver, String groupsessionid, String data2) {
		String where = "group_session_id=?";
		String[] where_args = new String[] { groupsessionid };

		ContentValues values = new ContentValues();
		values.put("data2", data2);

		int updated = resolver.update(GroupChatUris.CONTENT_URI, values, where, where_args);

		Log.logDebug("HistoryHandler: updateGroupChatEntry: updated count=", Integer.valueOf(updated));

		return updated > 0;
	}

	/**
	 * Return map for unread counts in one query
	 */
	public static Map getUnreadCountMap(ContentResolver resolver, String iden) {
		// Counts unread one-to-one rows (content2 null or empty) of the four chat types per
		// remote_uri, with one query instead of one per user.
		final Map map;
		final String where = "read=? AND (type=? OR type=? OR type=? OR type=?) AND ( content2 is null OR content2 = '')";

		final String[] where_args = new String[] {
		    "0",
		    String.valueOf(HistoryEntry.TYPE_CALL),
		    String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
		    String.valueOf(HistoryEntry.TYPE_STATUS),
		    String.valueOf(HistoryEntry.TYPE_EMERGENCY)
		};

		final String[] projection = new String[] { "remote_uri", "content2" };

		long startTime = System.currentTimeMillis();

		map = new HashMap();

		Cursor cursor = resolver.query(HistoryContract.HISTORY_URI,
		    projection, where, where_args, "remote_uri");

		if (cursor != null) {
			try {

				if (cursor.moveToFirst()) {
					do {

						final String remoteUri = cursor.getString(0);
						// Each row adds one to its remote_uri's count. Example: rows a, b, a give
						// {a=2, b=1}. A null remote_uri is counted under the null key, which
						// HashMap allows.
						Integer unreadCount = (Integer)map.get(remoteUri);
						if (unreadCount == null) {
							unreadCount = new Integer(0);
						}

						unreadCount = new Integer(unreadCount.intValue() + 1);
						map.put(remoteUri, unreadCount);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				// A failure while reading is printed, and the map counted so far is still
				// returned.
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		Log.logDebug("HistoryHandler: getUnreadMsgCountMap: PREF: duration=", System.currentTimeMillis() - startTime);

		return map;
	}

	/**
	 * Marks unread group file transfers as read for every group that no longer has a group chat entry.
	 */
	public static void cleanUpGroupConversations(ContentResolver resolver, String owner) {

		try {

			// The group chat entries loaded first hold the session ids of the groups that still
			// exist.
			List groups = getAllGroupChatEntries(resolver, owner);

			String where = "read=? AND (type=? AND not content2 is null AND not content2 = '')";

			String whereArgs[] = new String[] { String.valueOf(0), String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER) };

			Cursor cursor = resolver.query(HistoryContract.HISTORY_URI, null, where, whereArgs, null);

			// Collects the distinct group ids (content2) of unread group file transfers; null and
			// empty values are skipped.
			HashSet contributionIds = new HashSet();

			if (cursor != null) {
				try {

					if (cursor.moveToFirst()) {
						do {
							String contributionId = cursor.getString(cursor.getColumnIndex("content2"));
							if (contributionId != null && contributionId.length() > 0) {
								if (!contributionIds.contains(contributionId)) {
									contributionIds.add(contributionId);
								}
							}
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}

			// Removing the existing groups leaves only ids with no group chat row. Example: unread
			// transfers in g1, g2 and g3 with only g2 present leave g1 and g3 to be marked read.
			for (GroupChatEntry grp : (List<GroupChatEntry>) groups) {
				contributionIds.remove(grp.groupSessionId);
			}

			for (String contributionId : (HashSet<String>) contributionIds) {

				Log.logDebug("HistoryHandler: cleanUpGroupConversations: mark group FT as read for contribId=", contributionId);

				markGroupFileTransfersRead(resolver, owner, contributionId);
			}

		} catch (Exception e) {
			// Any exception stops the cleanup and is printed, and groups already marked stay read.
			e.printStackTrace();
		}

	}

	/**
	 * Marks all file transfers of the specified group as read.
	 */
	public static void markGroupFileTransfersRead(ContentResolver resolver, String owner, String contributionId) {
		// Sets read on every file-transfer row of the group, including rows already read; the
		// update count is not returned.
		String where = "type=? AND content2=?";
		String[] args = { String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER), contributionId };
		ContentValues cv = new ContentValues();
		cv.put("read", "1");
		resolver.update(HistoryContract.HISTORY_URI, cv, where, args);
	}

}
