package com.meldevo.oblafen.history;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.CallLogRecord;
import oblafen.history.EnrichedCallTable;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatUris;
import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;
import oblafen.history.ThumbnailsEntry;
import oblafen.snas.SnasService;

/**
 * The "history" service: chat, call, file and location history of the local user, stored through
 * ChatHistoryContentProvider (HistoryHandler does the queries). New entries and changes are
 * announced to the HistoryListeners.
 */
public class HistoryServiceImpl extends InternalService implements HistoryService {

	private final ArrayList<HistoryListener> listeners = new ArrayList<HistoryListener>(3);

	public HistoryServiceImpl(OblafenClientImpl client) {
		super(client);
	}

	/**
	 * The social network id named by an X-SNAS-Service header value, e.g. "Twitter" gives 2;
	 * an unknown name gives -1.
	 */
	public static int getSns(String snsHeader) {
		for (int i = 0; i < SnasService.SOCIAL_PLATFORMS.length; i++) {
			if (SnasService.SOCIAL_PLATFORMS[i].equalsIgnoreCase(snsHeader.trim())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String getName() {
		return "history";
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public void terminate() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	private ContentResolver resolver() {
		return oblafenClient.getContentResolver();
	}

	private String iden() {
		return oblafenClient.getLocalUserUri();
	}

	@Override
	public void addListener(HistoryListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(HistoryListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private HistoryListener[] getListeners() {
		synchronized (listeners) {
			return listeners.toArray(new HistoryListener[listeners.size()]);
		}
	}

	private void fireNewEntry(HistoryEntry entry) {
		for (HistoryListener listener : getListeners()) {
			try {
				listener.onNewHistoryEntry(entry);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void fireEntryUpdated(HistoryEntry entry) {
		for (HistoryListener listener : getListeners()) {
			try {
				listener.onHistoryEntryUpdated(entry);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void fireGroupChatEntryUpdated(GroupChatEntry entry) {
		for (HistoryListener listener : getListeners()) {
			try {
				listener.onGroupChatEntryUpdated(entry);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------------------- writing

	/**
	 * Stores the entry for the remote party (null for a group entry) and returns its row id.
	 */
	public long addToHistory(String remoteUri, HistoryEntry entry) {
		long rowId = HistoryHandler.addChatEntry(resolver(), iden(), remoteUri, entry);
		Log.logDebug("HistoryServiceImpl: addToHistory: remoteUri=", remoteUri, ", rowId=", rowId);
		fireNewEntry(entry);
		return rowId;
	}

	public boolean updateHistoryEntry(HistoryEntry entry) {
		boolean updated = HistoryHandler.updateEntry(resolver(), entry);
		if (updated) {
			fireEntryUpdated(entry);
		}
		return updated;
	}

	public int deleteEntry(HistoryEntry entry) {
		int deleted = HistoryHandler.deleteEntry(resolver(), entry.rowId, iden());
		if (deleted > 0) {
			fireEntryUpdated(entry);
		}
		return deleted;
	}

	/**
	 * Stores a shared location: the entry carries the location as JSON, the form
	 * LocationShareInfo.fromHistoryEntry reads back.
	 */
	public long addLocationToHistory(LocationShareInfo info, HistoryEntry entry) {
		entry.type = HistoryEntry.TYPE_STATUS;
		entry.remoteUri = info.remoteUri;
		entry.remoteDisplayName = info.remoteDisplayName;
		entry.msgId = info.shareId;
		entry.content = info.toString();
		entry.timestamp = System.currentTimeMillis();
		return addToHistory(info.remoteUri, entry);
	}

	public long addThumbnailsEntry(ThumbnailsEntry entry) {
		return HistoryHandler.addThumbnailsEntry(resolver(), entry);
	}

	/**
	 * Writes a call to the platform call log and to the history; returns the history row. The
	 * entry's msgId is the call log row's id, which the call log screens match it by; the call's
	 * enriched call info (tied to its session, the entry's msgId until then) is tied to that row.
	 */
	public long saveCallLogToNativeAdressBook(HistoryEntry entry) {
		try {
			String sessionId = entry.msgId;
			entry.msgId = Long.toString(new CallLogRecord(oblafenClient, entry).insertIntoCallLog(oblafenClient.getContext()));
			EnrichedCallTable.EnrichedCallInfo.moveSessionId(resolver(), sessionId, entry.msgId);
		} catch (Exception e) {
			Log.logException(e, "HistoryServiceImpl: saveCallLogToNativeAdressBook: call log not written");
		}
		return addToHistory(entry.remoteUri, entry);
	}

	/**
	 * Transfers still running when the client signs in can't go on: they are marked failed.
	 */
	public int markAllOnGoingFileTransferFail() {
		ContentValues values = new ContentValues();
		values.put("extra", FileTransferInfo.STATE_FAILED);
		String where = "type=? AND extra IN (?,?,?,?)";
		String[] whereArgs = new String[] {
				String.valueOf(HistoryEntry.TYPE_FILE_TRANSFER),
				String.valueOf(FileTransferInfo.STATE_QUEUED),
				String.valueOf(FileTransferInfo.STATE_PENDING),
				String.valueOf(FileTransferInfo.STATE_ACTIVE),
				String.valueOf(FileTransferInfo.STATE_ACCEPTING) };
		return resolver().update(HistoryContract.HISTORY_URI, values, where, whereArgs);
	}

	@Override
	public void markAsRead(HistoryEntry entry, boolean isRead) {
		HistoryHandler.markEntryRead(resolver(), entry, isRead);
		fireEntryUpdated(entry);
	}

	@Override
	public void markAllMsgsAsRead(String remoteUri) {
		HistoryHandler.markReadForUser(resolver(), remoteUri, iden());
	}

	@Override
	public void deleteHistory(String remoteUri) {
		HistoryHandler.deleteHistoryForUser(resolver(), iden(), remoteUri);
	}

	// ---------------------------------------------------------------- group chats

	public long addGroupChatEntry(GroupChatEntry entry) {
		ContentValues values = new ContentValues();
		values.put("remote_uri", entry.remoteUri);
		values.put("remote_name", entry.remoteName);
		values.put("group_session_id", entry.groupSessionId);
		values.put("subject", entry.subject);
		values.put("state", entry.state);
		values.put("end_reason", entry.endReason);
		values.put("creation_date", entry.creationDate);
		values.put("data1", entry.data1);
		values.put("data2", entry.data2);
		values.put("data3", entry.data3);
		Uri uri = resolver().insert(GroupChatUris.CONTENT_URI, values);
		entry.id = ContentUris.parseId(uri);
		fireGroupChatEntryUpdated(entry);
		return entry.id;
	}

	public boolean updateGroupChatEntry(GroupChatEntry entry) {
		boolean updated = HistoryHandler.updateGroupChatEntry(resolver(), entry);
		if (updated) {
			fireGroupChatEntryUpdated(entry);
		}
		return updated;
	}

	/**
	 * Sets the state of the group chat (and why it ended); nothing happens when no entry exists
	 * for the contribution id.
	 */
	public void updateGroupChatSessionState(String contributionId, int state, String endReason) {
		GroupChatEntry entry = HistoryHandler.getGroupChatEntry(resolver(), iden(), contributionId);
		Log.logDebug("HistoryServiceImpl: updateGroupChatSessionState: id=", contributionId, ", state=", state,
				", found=", entry != null);
		if (entry != null) {
			entry.state = state;
			entry.endReason = endReason;
			updateGroupChatEntry(entry);
		}
	}

	// ---------------------------------------------------------------- reading

	@Override
	public HistoryEntry getHistoryEntry(long rowId) {
		return HistoryHandler.getEntryById(resolver(), rowId, iden());
	}

	/**
	 * The entry of the given type with the message id, or null.
	 */
	public HistoryEntry getHistoryEntry(int type, String msgId) {
		if (msgId == null) {
			return null;
		}
		return HistoryHandler.getEntryByTypeAndMsgId(resolver(), type, msgId, iden());
	}

	/**
	 * The file transfer entry of the message id, whatever state it is in, or null.
	 */
	public HistoryEntry getParitalFileTransferHistoryFromMessageId(String msgId) {
		return getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, msgId);
	}

	@Override
	public List getAllHistory(String remoteUri) {
		return HistoryHandler.getHistoryForUser(resolver(), remoteUri, iden());
	}

	@Override
	public List getAllHistory(String remoteUri, int limit) {
		return HistoryHandler.getChatHistoryForUser(resolver(), remoteUri, iden(), Long.MAX_VALUE, limit);
	}

	@Override
	public List getAllHistory() {
		return HistoryHandler.getAllHistory(resolver(), iden());
	}

	@Override
	public List getHistoryPreview() {
		return HistoryHandler.loadPreviewHistory(resolver(), iden());
	}

	@Override
	public ArrayList getAllGroupHistory(String remoteUri) {
		return HistoryHandler.getGroupChatHistory(resolver(), remoteUri, iden());
	}

	@Override
	public List getGroupHistoryPreview() {
		return HistoryHandler.getAllGroupChatEntries(resolver(), iden());
	}

	@Override
	public List getCallHistory() {
		return HistoryHandler.getAllCallHistory(resolver(), iden());
	}

	@Override
	public int getMissedCallCount() {
		return HistoryHandler.getUnreadExtraCount(resolver(), iden());
	}

	@Override
	public List getRecentConversations(long olderThan) {
		return HistoryHandler.getHistoryAfterDate(resolver(), iden(), olderThan);
	}

	@Override
	public List getRecents() {
		return HistoryHandler.getRecentUsers(resolver(), iden());
	}

	@Override
	public int getUnreadMsgsCount() {
		return HistoryHandler.getUnreadChatCount(resolver(), iden());
	}

	@Override
	public int getUnreadMsgsCount(String remoteUri) {
		return HistoryHandler.getUnreadCountForUser(resolver(), remoteUri, iden());
	}

	@Override
	public List getUsersWithUnreadMsgs() {
		return HistoryHandler.getUsersWithUnreadMsgs(resolver(), iden());
	}
}
