package com.meldevo.oblafen.im;

import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.im.IMParticipant;
import oblafen.im.InstantMessageSession;

/**
 * An IM (chat) session of the native stack, one-to-one or group. The stack creates it (an
 * outgoing session through InstantMessagingServiceImpl.nativeStart*IMSession, an incoming one
 * through onIMSessionReceived); InstantMessagingServiceImpl then calls init. The stack reports
 * state changes, received messages and participants through the private on* methods.
 * States: 0 invited (not yet accepted), 1 established, 2 terminated.
 */
public class IMSessionImpl implements InstantMessageSession {

	public static final int STATE_INVITED = 0;
	public static final int STATE_ESTABLISHED = 1;
	public static final int STATE_TERMINATED = 2;

	private static final int FLAG_QUEUED = 4096;

	private InstantMessagingServiceImpl service;
	private HistoryServiceImpl historyService;
	private String localUri;

	private String sessionId;
	private String remoteUri;
	private String remoteDisplayName;
	private String subject;
	private boolean isIncoming;
	private boolean isGroupChat;
	private volatile int state;
	private long initTimestamp;
	private String adoptedFrom;
	private String oldSessionId;

	private final ArrayList<String> participants = new ArrayList<String>(5);
	private final ArrayList<String> composers = new ArrayList<String>(3);
	private final ArrayList<HistoryEntry> pendingMessages = new ArrayList<HistoryEntry>(3);

	/** Created by the native stack, which sets the session id, remote party and group flag. */
	private IMSessionImpl() {
	}

	private native String nativeSendMessage(String text);

	private native void nativeAccept();

	private native void nativeAddParticipant(String uri);

	private native void nativeTerminate();

	private native void nativeNotifyIsComposing(boolean isComposing);

	void init(InstantMessagingServiceImpl service, HistoryServiceImpl historyService, String localUri,
			boolean isIncoming, String subject, String oldSessionId) {
		this.service = service;
		this.historyService = historyService;
		this.localUri = localUri;
		this.isIncoming = isIncoming;
		if (subject != null) {
			this.subject = subject;
		}
		this.oldSessionId = oldSessionId;
		this.initTimestamp = System.currentTimeMillis();
		if (isGroupChat) {
			service.getOrCreateGroupChatEntry(this);
		}
	}

	long getInitTimestamp() {
		return initTimestamp;
	}

	void setAdoptedSession(String remoteSessionUri) {
		this.adoptedFrom = remoteSessionUri;
	}

	synchronized void addInitialParticipants(String[] uris) {
		if (uris != null) {
			for (String uri : uris) {
				if (uri != null && !participants.contains(uri)) {
					participants.add(uri);
				}
			}
		}
	}

	/**
	 * A message written while the session was not up; it is sent once the session is established.
	 */
	void addPendingMessage(HistoryEntry entry) {
		synchronized (pendingMessages) {
			if (state != STATE_ESTABLISHED) {
				pendingMessages.add(entry);
				return;
			}
		}
		sendPending(entry);
	}

	private void sendPending(HistoryEntry entry) {
		String msgId = nativeSendMessage(entry.content);
		entry.msgId = msgId;
		entry.extraFlags = 0;
		historyService.updateHistoryEntry(entry);
	}

	/**
	 * The stored participant of the group with that URI, or null.
	 */
	static GroupChatParticipantEntry getGroupParticipantEntry(List participants, String uri) {
		if (participants != null && uri != null) {
			Iterator it = participants.iterator();
			while (it.hasNext()) {
				GroupChatParticipantEntry entry = (GroupChatParticipantEntry) it.next();
				if (entry != null && uri.equals(entry.participantUri)) {
					return entry;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ InstantMessageSession

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public boolean isIncoming() {
		return isIncoming;
	}

	@Override
	public String getRemoteUri() {
		return remoteUri;
	}

	@Override
	public String getRemoteDisplayName() {
		return remoteDisplayName;
	}

	@Override
	public int getState() {
		return state;
	}

	/**
	 * Sends a text in the session; it is stored in the history first (queued while the session is
	 * not up, and sent when it comes up).
	 */
	@Override
	public void sendMessage(String text) throws OblafenException {
		if (state == STATE_TERMINATED) {
			throw new OblafenException(5, "session terminated");
		}
		if (state == STATE_ESTABLISHED) {
			String msgId = nativeSendMessage(text);
			service.addGroupMessageToHistory(sessionId, localUri, text, msgId, 0);
		} else {
			HistoryEntry entry = service.addGroupMessageToHistory(sessionId, localUri, text,
					String.valueOf(System.currentTimeMillis()), FLAG_QUEUED);
			addPendingMessage(entry);
		}
	}

	@Override
	public void accept() {
		nativeAccept();
	}

	@Override
	public void addParticipant(String uri) throws OblafenException {
		if (state == STATE_TERMINATED) {
			throw new OblafenException(5, "session terminated");
		}
		nativeAddParticipant(uri);
	}

	@Override
	public String getContributionId() {
		return sessionId;
	}

	@Override
	public void initGroupChat() {
		isGroupChat = true;
		if (service != null) {
			service.getOrCreateGroupChatEntry(this);
		}
	}

	@Override
	public void terminate() {
		if (state != STATE_TERMINATED) {
			nativeTerminate();
		}
	}

	@Override
	public void notifyIsComposing(boolean isComposing) {
		nativeNotifyIsComposing(isComposing);
	}

	@Override
	public Uri getInitiatorUri() {
		return isIncoming ? new Uri(remoteUri, remoteDisplayName) : new Uri(localUri);
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public boolean isGroupChat() {
		return isGroupChat;
	}

	@Override
	public synchronized List getParticipants() {
		return new ArrayList<String>(participants);
	}

	@Override
	public List getWhoIsComposing() {
		synchronized (composers) {
			return new ArrayList<String>(composers);
		}
	}

	/**
	 * Whether no newer session with the same id is known to the service.
	 */
	@Override
	public boolean isMostRecent() {
		return service == null || service.getSessionWithId(sessionId) == this;
	}

	// ------------------------------------------------------------------ called by the stack

	private void onStateChanged(int newState) {
		Log.logDebug("IMSessionImpl: onStateChanged: sessionId=", sessionId, ", state=", newState);
		state = newState;
		if (newState == STATE_ESTABLISHED) {
			service.onSessionEstablished(this);
			HistoryEntry[] pending;
			synchronized (pendingMessages) {
				pending = pendingMessages.toArray(new HistoryEntry[pendingMessages.size()]);
				pendingMessages.clear();
			}
			for (HistoryEntry entry : pending) {
				try {
					sendPending(entry);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (newState == STATE_TERMINATED && isGroupChat) {
			GroupChatEntry entry = service.getOrCreateGroupChatEntry(this);
			service.updateGroupChatEntry(this, entry);
		}
		service.fireOnSessionStateChanged(sessionId, !isIncoming, newState);
	}

	private void onMessageReceived(String from, String fromDn, byte[] message, String contentType) {
		if (isGroupChat) {
			String text = com.meldevo.oblafen.OblafenClientImpl.readTextFromBytes(contentType, message);
			service.addGroupMessageToHistory(sessionId, from, text, String.valueOf(System.currentTimeMillis()), 0);
		}
		service.fireSessionIncomingImEvent(sessionId, isGroupChat, from, fromDn, message, contentType);
	}

	private void onParticipantsUpdate(String[] uris) {
		IMParticipant[] parts = new IMParticipant[uris.length];
		synchronized (this) {
			participants.clear();
			for (int i = 0; i < uris.length; i++) {
				participants.add(uris[i]);
				parts[i] = new IMParticipant(uris[i]);
			}
		}
		service.fireParticipantUpdateEvent(sessionId, parts);
	}

	private void onIsComposing(String from, String fromDn, boolean isComposing) {
		synchronized (composers) {
			if (isComposing) {
				if (!composers.contains(from)) {
					composers.add(from);
				}
			} else {
				composers.remove(from);
			}
		}
		service.fireIsComposingUpdateEvent(sessionId, from, fromDn, isComposing);
	}
}
