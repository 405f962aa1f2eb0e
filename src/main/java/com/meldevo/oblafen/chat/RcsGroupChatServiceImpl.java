/*
 * Connects a native group chat engine to the app's history database and to registered
 * RcsGroupChatListener objects. Outgoing calls such as create, send, add participants, accept,
 * reject and leave go to native methods, and most of them also write history rows. The private
 * on... handlers store incoming invitations, messages, participant changes, connectivity,
 * composing, message states and IMDNs in the database first, then notify a snapshot of the
 * listeners. Group chat and participant rows are created lazily: on creation, on a new invitation,
 * or again when a message or connectivity state 2 arrives for a session with no stored row. A
 * configurable delay can hold back departure notices in ParticipantLeftDelayedTask objects, so a
 * quick leave and rejoin reported through onParticipantChange writes no status rows; onInit must
 * run before any history write.
 */
package com.meldevo.oblafen.chat;

import android.content.Intent;
import android.text.TextUtils;

import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.chat.RcsGroupChatService;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class RcsGroupChatServiceImpl extends InternalService implements RcsGroupChatService {

	/**
	 * Set only in onInit; every method that adds or updates history entries dereferences it.
	 */
	private HistoryServiceImpl historyService;

	private long peer;

	private final Vector listeners = new Vector(3);

	/**
	 * Message states read by onChatMessageState; only SENT and ERROR lead to history updates and
	 * listener callbacks, and every other value is ignored.
	 */
	private static final int CHAT_MESSAGE_ERROR = -1;
	private static final int CHAT_MESSAGE_QUEUED = 1;
	private static final int CHAT_MESSAGE_SENDING = 2;
	private static final int CHAT_MESSAGE_SENT = 3;

	/**
	 * Pending departed-status tasks, appended by scheduleParticipantDepartedDelayedTask and
	 * removed either on cancel or by the task itself after it runs; package-visible so the task
	 * can reach it. Vector synchronizes each call, which matters because the timer thread also
	 * removes from it.
	 */
	final Vector delayedParticipantTasks = new Vector(5);

	/**
	 * Latest composer list per session, replaced as a whole by onComposing. Hashtable rejects null
	 * keys, so a null contributionId throws NullPointerException here.
	 */
	private final Hashtable composingNotifications = new Hashtable(20); // cid->Uri[]

	static {
		// Runs once when the class loads, before any instance is attached.
		nativeInit();
	}

	public RcsGroupChatServiceImpl(OblafenClientImpl manager) {
		super(manager);
		Log.logDebug("RcsGroupChatServiceImpl: <init>");

		// Registers this instance with the native layer; terminate undoes it through nativeDetach.
		nativeAttach(this, manager);
	}

	public void onInit(OblafenClientImpl manager) {
		historyService = (HistoryServiceImpl) manager.getService("history");
	}

	public void terminate() {
		nativeDetach(this);
	}

	public String getName() {
		return "groupchat";
	}

	public void onSignIn() {
	}

	public void onSignOut() {
	}

	public void onProvisioned() {
	}

	/**
	 * Removes the local user's uri from the participant list
	 */
	private String[] filterOutMyselfUri(String[] participantUris) {
		// A first pass only checks whether the local user appears, so the usual case returns the
		// caller's array without copying.
		boolean myselfFound = false;
		try {
			if (participantUris != null && participantUris.length > 0) {
				for (String remoteUri : participantUris) {
					if (oblafenClient.isLocalUserUri(remoteUri)) {
						myselfFound = true;
						break;
					}
				}
				if (myselfFound) {
					Log.logDebug("RcsGroupChatServiceImpl: filterOutMyselfUri: myself found, filtering out");
					// Every entry matching the local user is dropped, not just the first; for
					// example, [me, a, me] becomes [a].
					ArrayList otherParticipants = new ArrayList(participantUris.length - 1);
					for (String remoteUri : participantUris) {
						if (oblafenClient.isLocalUserUri(remoteUri) == false) {
							otherParticipants.add(remoteUri);
						}
					}
					participantUris = (String[]) otherParticipants.toArray(new String[otherParticipants.size()]);
				}
			}
		} catch (Exception e) {
			// If anything throws before the copy is assigned, the array is returned as it was
			// passed.
			e.printStackTrace();
		}
		return participantUris;
	}

	public void addGroupChatListener(RcsGroupChatListener listener) {
		// Duplicates are detected by equals, so adding the same listener twice keeps one
		// registration.
		if (listeners.contains(listener) == false) {
			listeners.add(listener);
		}
	}

	public void removeGroupChatListener(RcsGroupChatListener listener) {
		listeners.remove(listener);
	}

	public String createGroupChat(String[] participantUris, String subject, String contributionId) {

		Log.logDebug("RcsGroupChatServiceImpl: createGroupChat: contributionId=", contributionId, ", subject=", subject);

		// The local user is removed before the URIs reach both the native call and the initial
		// participant rows.
		participantUris = filterOutMyselfUri(participantUris);

		HashMap params = new HashMap(3);
		if (subject != null)
			params.put("Subject", subject);

		if (contributionId != null)
			params.put("ContributionId", contributionId);

		if (participantUris != null) {
			Log.logDebug("RcsGroupChatServiceImpl: createGroupChat: initialParticipants size: ", participantUris.length);
			for (int i = 0, len = participantUris.length; i < len; i++) {
				Log.logDebug("RcsGroupChatServiceImpl: createGroupChat: participant: ", participantUris[i]);
			}
		}

		// A null id means the native side created nothing, so no database rows are written and
		// null is returned.
		String cid = nativeCreateGroupChat(participantUris, params);
		if (cid != null) {
			createInitialDatabaseEntries(cid, participantUris);
		}
		return cid;
	}

	public void setDisplayName(String contributionId, String displayName) {
		nativeSetDisplayName(contributionId, displayName);
	}

	public String sendMessage(String contributionId, String content, String contentType) {
		Log.logDebug("RcsGroupChatServiceImpl: sendMessage contribId=", contributionId);

		// Sent through native code first so the returned msgId can key the history row that later
		// state and IMDN updates look up.
		String msgId = nativeSendMessage(contributionId, content, contentType);

		RcsGroupChatInfo rcsGroupChatInfo = getGroupChatInfo(contributionId);
		int out_extraFlags;
		// The flag is 4096 when the session is unknown or its connectivityState is anything other
		// than 2, and 0 when it is 2; for example, state 1 gives 4096.
		if ((rcsGroupChatInfo == null) || (rcsGroupChatInfo.connectivityState != 2)) {
			out_extraFlags = 4096;
		} else {
			out_extraFlags = 0;
		}

		Log.logDebug("RcsGroupChatServiceImpl: sendMessage contribId=", contributionId, ", extra=", out_extraFlags);
		// Chat text is stored as HistoryEntry.TYPE_AUDIO, the type onChatMessageState and
		// onChatImdnReceived search by msgId.
		HistoryEntry entry = new HistoryEntry(content, HistoryEntry.TYPE_AUDIO);
		entry.isOutgoing = true;
		entry.remoteUri = null;
		entry.msgId = msgId;
		entry.extraFlags = out_extraFlags;
		// content2 carries the contribution id that ties the row to its session; an outgoing row
		// has no single remote URI.
		entry.content2 = contributionId;
		historyService.addToHistory(null, entry);

		return msgId;
	}

	public void addParticipants(String contributionId, String[] participantUris) {
		Log.logDebug("RcsGroupChatServiceImpl: addParticipants contribId=", contributionId);

		participantUris = filterOutMyselfUri(participantUris);
		if (participantUris != null && participantUris.length > 0) {

			boolean updateParticipantHistory = false;
			// Read once, changed in memory inside the loop, and written back at most once after
			// it.
			ArrayList existingParticipants = HistoryHandler.getGroupParticipants(oblafenClient.getContentResolver(), contributionId);

			if (existingParticipants == null) {
				existingParticipants = new ArrayList(5);
			}

			for (String participantUri : participantUris) {

				// cancel departed status event for this entry (resolves problems
				// when participant keeps leaving and then joining group quickly multiple times)
				// if there is no delayed participant task then it just silently skip
				cancelParticipantDepartedDelayedTask(contributionId, participantUri);

				GroupChatParticipantEntry entry = getParticipantEntry(existingParticipants, participantUri);
				if (entry == null) {
					entry = new GroupChatParticipantEntry();
					entry.groupSessionId = contributionId;
					entry.participantUri = participantUri;
					existingParticipants.add(entry);
					updateParticipantHistory = true;
				}
				// Status code 1 is written for every URI passed, including participants that
				// already had a stored row.
				addGroupStatusMessageToHistory(contributionId, participantUri, null, String.valueOf(1));
			}
			// The stored participant list is rewritten only when at least one URI was new.
			if (updateParticipantHistory) {
				HistoryHandler.replaceGroupParticipants(oblafenClient.getContentResolver(), contributionId, existingParticipants);
			}
			int counter = 0;

			for (String participantUri : participantUris) {
				Log.logDebug("RcsGroupChatServiceImpl: addParticipants contribId=", contributionId, ", uri=", participantUri);
				try {
					// Each URI gets its own native call, so a failure for one participant does not
					// stop the rest.
					nativeAddParticipants(contributionId, new String[] { participantUri });

					// short pause after each of the first three participants
					if (counter < 3) {
						// With counter counting from 0, only calls 0, 1 and 2 pause; adding 5
						// participants blocks the caller for 600 ms in total.
						Thread.sleep(200);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				counter++;
			}
		}
	}

	private GroupChatParticipantEntry getParticipantEntry(List participants, String uri) {
		// Returns the first entry whose participantUri exactly equals uri; null entries are
		// skipped, and a null uri or list gives null.
		GroupChatParticipantEntry res = null;
		if (uri != null && participants != null) {
			Iterator it = participants.iterator();
			while (it.hasNext()) {
				GroupChatParticipantEntry entry = (GroupChatParticipantEntry) it.next();
				if (entry != null) {
					if (uri.equals(entry.participantUri)) {
						res = entry;
						break;
					}
				}
			}
		}
		return res;
	}

	private void updateParticipantDisplayName(String contributionId, String senderUri, String displayName) {
		try {
			// The result is the number of updated rows; failures are only logged, so message
			// handling goes on.
			int res = HistoryHandler.updateParticipantName(oblafenClient.getContentResolver(), contributionId, senderUri, displayName);
			Log.logDebug("RcsGroupChatServiceImpl: updateParticipantDisplayName: updatedCount=", res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void acceptGroupChat(String contributionId) {
		Log.logDebug("RcsGroupChatServiceImpl: acceptGroupChat contribId=", contributionId);
		nativeAcceptGroupChat(contributionId);
	}

	public void rejectGroupChat(String contributionId) {
		Log.logDebug("RcsGroupChatServiceImpl: rejectGroupChat contribId=", contributionId);
		nativeRejectGroupChat(contributionId);
		// Marks the stored session with state 1 and reason "departed"; markSessionAsOngoing sets
		// it back to 0 if another message arrives.
		historyService.updateGroupChatSessionState(contributionId, 1, "departed");
	}

	public void leaveGroupChat(String contributionId) {
		Log.logDebug("RcsGroupChatServiceImpl: leaveGroupChat contribId=", contributionId);
		nativeLeaveGroupChat(contributionId);
		historyService.updateGroupChatSessionState(contributionId, 1, "departed");
	}

	public void leaveAllGroupChat() {
		Log.logDebug("RcsGroupChatServiceImpl: leaveAllGroupChat");

		String[] allGroupChatCids = getAllGroupChats();
		if (allGroupChatCids != null) {
			// Each session is left inside its own try, so one failure does not stop the others.
			for (String cid : allGroupChatCids) {
				try {
					leaveGroupChat(cid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void sendComposingNotification(String contributionId, boolean isActive) {
		Log.logDebug("RcsGroupChatServiceImpl: sendComposingNotification contribId=", contributionId, ", isTyping=", isActive);
		nativeSendComposingNotification(contributionId, isActive);
	}

	public RcsGroupChatInfo getGroupChatInfo(String contributionId) {
		// Null when the native layer does not know the session; sendMessage and
		// reCreateGroupChatEntryIfNecessary both branch on that.
		RcsGroupChatInfo info = nativeGroupChatInfo(contributionId);

		if (info == null) {
			Log.logDebug("RcsGroupChatServiceImpl: getGroupChatInfo contribId=", contributionId, ", info=", info);
		} else {
			// for debug
			info.getParticipants();
			Log.logDebug("RcsGroupChatServiceImpl: getGroupChatInfo contribId=", contributionId, ", info is set, see below");
			info.debug();
		}
		return info;
	}

	public String[] getAllGroupChats() {
		return nativeGetAllGroupChats();
	}

	private RcsGroupChatListener[] getListeners() {
		// Dispatch loops use this copied array, so listeners can register or unregister during a
		// callback without changing the loop.
		return (RcsGroupChatListener[]) listeners.toArray(new RcsGroupChatListener[listeners.size()]);
	}

	private void createInitialDatabaseEntries(String contributionId, String[] participantUris) {
		// Participant rows are written only when the group chat row did not exist before, so an
		// existing participant list is never overwritten here.
		boolean isNew = createInitialGroupChatEntries(contributionId);
		Log.logDebug("RcsGroupChatServiceImpl: createInitialDatabaseEntries: isNew=", isNew);
		if (isNew) {
			createInitialParticipantEntries(contributionId, participantUris);
		}
	}

	private boolean createInitialGroupChatEntries(String contributionId) {
		// check for already existing entry with this contribution id
		boolean isNew = false;

		// The stored row is looked up by the local user's URI together with the contribution id;
		// true is returned only when none existed.
		GroupChatEntry groupChatEntry = HistoryHandler.getGroupChatEntry(oblafenClient.getContentResolver(), oblafenClient.getLocalUserUri(), contributionId);
		if (groupChatEntry == null) {
			groupChatEntry = new GroupChatEntry();
			groupChatEntry.inviterUri = null;
			groupChatEntry.inviterDisplayName = null;
			groupChatEntry.groupSessionId = contributionId;

			// The subject is read from native session info, so this relies on the native side
			// knowing the session; reCreateGroupChatEntryIfNecessary checks that before calling.
			RcsGroupChatInfo info = getGroupChatInfo(contributionId);
			groupChatEntry.subject = info.subject;

			groupChatEntry.creationDate = System.currentTimeMillis();
			historyService.addGroupChatEntry(groupChatEntry);
			isNew = true;
		}
		return isNew;
	}

	private void createInitialParticipantEntries(String contributionId, String[] participantUris) {
		if (participantUris != null && participantUris.length > 0) {
			// Create participant entries in DB
			ArrayList participants = new ArrayList(participantUris.length);
			// Duplicates are dropped while first-seen order is kept; for example, [a, b, a] stores
			// rows for a and b.
			ArrayList processed = new ArrayList(participantUris.length);
			for (int i = 0; i < participantUris.length; i++) {
				String participantUri = participantUris[i];
				if (processed.contains(participantUri) == false) {
					processed.add(participantUri);

					GroupChatParticipantEntry participantEntry = new GroupChatParticipantEntry();
					participantEntry.groupSessionId = contributionId;
					participantEntry.participantUri = participantUri;
					participants.add(participantEntry);
				}
			}
			// Replaces the session's whole participant list; a null or empty array writes nothing.
			HistoryHandler.replaceGroupParticipants(oblafenClient.getContentResolver(), contributionId, participants);
		}
	}

	public Uri[] getComposingNotifications(String contributionId) {
		// Returns the cached list from the last onComposing, or null after it was cleared;
		// getComposers asks the native layer instead.
		return (Uri[]) composingNotifications.get(contributionId);
	}

	public Uri[] getComposers(String contribId) {
		return nativeGetComposers(contribId, new Uri(null));
	}

	private void onNewGroupChat(String contributionId, String inviter, String[] participants, int type) {
		try {
			Log.logDebug("RcsGroupChatServiceImpl: onNewGroupChat contribId=", contributionId, " inviterUri=", inviter, "participants=[", TextUtils.join(",", participants), "] origin=", type);

			// URIs are normalized in the caller's array itself, so the database rows and listeners
			// both receive the rewritten values.
			for (int i = 0; i < participants.length; i++) {
				String remoteUri = participants[i];
				String resultUri = oblafenClient.reformatUriIfNeeded(remoteUri);
				// On the customer variation chosen by the stack config, a trailing ";user=phone"
				// is cut, so "sip:x;user=phone" becomes "sip:x".
				if (CustomerVariations.isMtsProduct(oblafenClient.getStackConfig())) {// ;user=phone
																					// substring
					if (resultUri.endsWith(";user=phone")) {
						resultUri = resultUri.substring(0, resultUri.indexOf(";user=phone"));
					}
				}
				participants[i] = resultUri;
			}

			// Rows are written before listeners run, so a listener that reads history already
			// finds the session.
			createInitialDatabaseEntries(contributionId, participants);

			RcsGroupChatListener[] listeners = getListeners();
			for (RcsGroupChatListener listener : listeners) {
				try {
					listener.onNewGroupChat(contributionId, inviter, participants, type);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void onGroupMessage(String contributionId, String fromUri, String fromDisplayName, String contentType, byte[] content, String ImdnId, int type) {
		try {
			Log.logDebug("RcsGroupChatServiceImpl: onGroupMessage with bytes: contentType=", contentType);
			// Converts the raw payload to text according to its content type, then takes the same
			// path as a text message.
			String text = OblafenClientImpl.readTextFromBytes(contentType, content);
			onGroupMessage(contributionId, fromUri, fromDisplayName, contentType, text, ImdnId, type);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void onGroupMessage(String contributionId, String fromUri, String fromDisplayName, String contentType, String content, String ImdnId, int disposition) {

		try {
			Log.logDebug("RcsGroupChatServiceImpl: onGroupMessage contribId=", contributionId, " senderUri=", fromUri, " senderDisplayName=", fromDisplayName, " contentType=", contentType, " messageBody=", content, " imdnMsgId=",
					ImdnId, " flags=", disposition);

			if (content != null) {
				// A blank or whitespace-only display name becomes null, so it neither overwrites a
				// stored name nor reaches the listeners.
				String fromName = StringUtils.trimToNull(fromDisplayName);
				if (fromName != null) {
					updateParticipantDisplayName(contributionId, fromUri, fromName);
				}

				// Lowercased so the text/plain test ignores case; listeners receive this
				// lowercased value.
				contentType = contentType.toLowerCase();
				// Any other content type is dropped after the display name update, with no history
				// row and no listener call.
				if (contentType.indexOf("text/plain") != -1) {

					// Only carriage returns are removed, so "a\r\nb" is stored as "a\nb".
					content = content.replace("\r", "");
					HistoryEntry entry = new HistoryEntry(content, HistoryEntry.TYPE_AUDIO);
					entry.content2 = contributionId;
					entry.isOutgoing = false;
					entry.remoteUri = fromUri;
					entry.remoteDisplayName = fromName;
					entry.isRead = false;

					// Runs before the row is added, so a session that was left or rejected is
					// shown as ongoing again once a message arrives.
					markSessionAsOngoing(contributionId);

					historyService.addToHistory(fromUri, entry);

					// recreate the group chat entry and its participants if it is missing
					reCreateGroupChatEntryIfNecessary(contributionId);

					// send to client
					RcsGroupChatListener[] listeners = getListeners();
					for (RcsGroupChatListener listener : listeners) {
						try {
							listener.onGroupMessage(contributionId, fromUri, fromName, contentType, content, disposition);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the stored group chat session as ongoing if it is not already.
	 */
	private void markSessionAsOngoing(String contributionId) {
		GroupChatEntry gce = HistoryHandler.getGroupChatEntry(oblafenClient.getContentResolver(), oblafenClient.getLocalUserUri(), contributionId);
		if (gce != null) {
			// State 0 counts as ongoing; the row is written only when the state changes, and the
			// end reason is cleared along with it.
			if (gce.state != 0) {
				Log.logDebug("RcsGroupChatServiceImpl: markSessionAsOngoing: marked session as ongoing");
				gce.state = 0;
				gce.endReason = null;
				historyService.updateGroupChatEntry(gce);
			}
		}
	}

	private boolean scheduleParticipantDepartedDelayedTask(String contributionId, String participantUri) {
		// remove old before putting new because
		// we want to reset the timer
		cancelParticipantDepartedDelayedTask(contributionId, participantUri);

		boolean res = false;
		// The config value is in seconds; for example, 3 becomes 3000 ms, and 0 or less schedules
		// nothing and returns false.
		int delay = oblafenClient.getIntConfig("GroupChat.DelayDepartedEvent", 0);
		delay = delay * (1000); // and convert to ms
		if (delay > 0) {
			// send status message
			ParticipantLeftDelayedTask task = new ParticipantLeftDelayedTask(this, contributionId, participantUri);
			delayedParticipantTasks.add(task);
			// The task is added to the list before it is scheduled, so it can already be found for
			// cancellation when the timer fires.
			TaskScheduler.getTimer().schedule(task, delay);
			res = true;
		}
		return res;
	}

	/**
	 * Cancels the delayed departed status message that was scheduled
	 * 
	 * @return true if a departed status message was really canceled
	 */
	private boolean cancelParticipantDepartedDelayedTask(String contributionId, String participantUri) {
		boolean res = false;
		try {
			// Walks from the end and stops at the first match, so at most one task is cancelled; a
			// true result means a departure notice was withheld.
			for (int i = delayedParticipantTasks.size() - 1; i >= 0; i--) {
				ParticipantLeftDelayedTask task = (ParticipantLeftDelayedTask) delayedParticipantTasks.get(i);
				if (task.cancelIfMatch(contributionId, participantUri)) {
					delayedParticipantTasks.remove(task);
					res = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private void onParticipantChange(String contributionId, String participantUri, int participantChangeType, int extraFlags) {
		try {

			// The stripped URI is used for the database lookups and is also the URI passed to
			// listeners.
			String resultUri = participantUri;
			if (CustomerVariations.isMtsProduct(oblafenClient.getStackConfig())) {// ;user=phone
																				// substring
				if (resultUri.endsWith(";user=phone")) {
					resultUri = resultUri.substring(0, resultUri.indexOf(";user=phone"));
				}
			}

			Log.logDebug("RcsGroupChatServiceImpl: onParticipantChange contribId=", contributionId, " participantUri=", resultUri, " participantChangeType=", participantChangeType);

			// Whether a participant row exists decides whether a leave or join is new or a repeat.
			GroupChatParticipantEntry persistentParticipant = HistoryHandler.getGroupParticipant(oblafenClient.getContentResolver(), contributionId, resultUri);
			// retry the lookup without the ;user=phone suffix
			if (persistentParticipant == null && resultUri.endsWith(";user=phone")) {
				resultUri = resultUri.substring(0, resultUri.indexOf(";user=phone"));
				persistentParticipant = HistoryHandler.getGroupParticipant(oblafenClient.getContentResolver(), contributionId, resultUri);
			}

			// Type 1 means left, 0 joined and 2 present; any other type only reaches the
			// listeners.
			if (participantChangeType == 1) {
				// participant left
				Log.logDebug("RcsGroupChatServiceImpl: onParticipantChange: participant has left, entry=", persistentParticipant);

				if (persistentParticipant != null) {
					// Departure is handled only for a stored participant, so a repeated leave
					// event writes no second status row.
					HistoryHandler.deleteGroupParticipant(oblafenClient.getContentResolver(), contributionId, resultUri);

					// The same key is read again inside scheduleParticipantDepartedDelayedTask,
					// which converts it to milliseconds.
					if (oblafenClient.getIntConfig("GroupChat.DelayDepartedEvent", 0) > 0) {
						// send status message only if there is no 'joined'
						// event for the given participant in few seconds
						// schedule message here
						scheduleParticipantDepartedDelayedTask(contributionId, resultUri);
					} else {
						// send status message
						addGroupStatusMessageToHistory(contributionId, resultUri, null, String.valueOf(5));
					}

				}
			} else if (participantChangeType == 0) {
				// participant joined
				if (persistentParticipant == null) {
					// A join is handled only when no row exists. If a pending departure task was
					// cancelled, neither status row is written; otherwise a recent stored
					// departure makes it a dummy join, and if neither applies status 2 is written.
					persistentParticipant = new GroupChatParticipantEntry();
					persistentParticipant.groupSessionId = contributionId;
					persistentParticipant.participantUri = resultUri;
					HistoryHandler.addGroupParticipant(oblafenClient.getContentResolver(), persistentParticipant);

					// cancel departed status (if there is any) send event
					if (cancelParticipantDepartedDelayedTask(contributionId, resultUri)) {
						Log.logDebug("RcsGroupChatServiceImpl: onParticipantChange: ignore participant joined, canceled departed event");
					} else {
						boolean dummyJoinedEvent = isDummyParticipantJoinedEvent(contributionId, resultUri);
						Log.logDebug("RcsGroupChatServiceImpl: onParticipantChange: isDummyEvent=", dummyJoinedEvent);

						// it is a fake/dummy joined event, so refresh chat
						// forces to read status message
						if (dummyJoinedEvent) {
							// History changed because the departure row was deleted, so a refresh
							// broadcast is sent instead of a new status row.
							Intent intent = new Intent("com.oblafen.service.history.HISTORY_REFRESH");
							oblafenClient.getContext().sendBroadcast(intent);
						} else {
							// send status message
							addGroupStatusMessageToHistory(contributionId, resultUri, null, String.valueOf(2));
						}
					}
				}
			} else if (participantChangeType == 2) {
				// Type 2 only makes sure the participant row exists and writes no status message.
				if (persistentParticipant == null) {
					persistentParticipant = new GroupChatParticipantEntry();
					persistentParticipant.groupSessionId = contributionId;
					persistentParticipant.participantUri = resultUri;
					HistoryHandler.addGroupParticipant(oblafenClient.getContentResolver(), persistentParticipant);
				}
			}

			// send to client
			RcsGroupChatListener[] listeners = getListeners();
			for (RcsGroupChatListener listener : listeners) {
				try {
					listener.onParticipantChange(contributionId, resultUri, participantChangeType, extraFlags);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private boolean isDummyParticipantJoinedEvent(String contributionId, String uri) {
		try {
			if (uri != null && contributionId != null) {
				// Window in seconds; 0 or less turns the check off, and the method returns false.
				int delay = oblafenClient.getIntConfig("GroupChat.EventFilterDelay", 0);
				if (delay > 0) {
					String me = oblafenClient.getLocalUserUri();
					// Asks for recent session history with a limit of 20, as seen by the local
					// user.
					ArrayList cmd = HistoryHandler.getGroupChatHistoryLimited(oblafenClient.getContentResolver(), contributionId, me, 20);
					// timestamps are compared in seconds
					long now = System.currentTimeMillis();
					if (cmd != null) {
						Iterator it = cmd.iterator();
						while (it.hasNext()) {
							HistoryEntry e = (HistoryEntry) it.next();
							// Integer division truncates, so an entry 9999 ms old counts as 9 s;
							// with a delay of 10 it still falls inside the window.
							long ageInSec = (now - e.timestamp) / 1000;
							if (e.type == HistoryEntry.TYPE_CONTACT) {
								// a 'left' status for this uri within the configured
								// seconds means this joined event is a dummy one
								if (uri.equals(e.remoteUri) && ageInSec < delay && String.valueOf(5).equals(e.content)) {
									// drop the 'left' status entry
									HistoryHandler.deleteEntry(oblafenClient.getContentResolver(), e.rowId, me);
									// Only the first matching departure row is deleted before
									// returning.
									return true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void onFirstNotify(String contributionId, RcsGroupChatParticipant[] participants) {
		try {
			// Only logs the participants and their connectivity states; nothing is stored or
			// forwarded.
			Log.logDebug("RcsGroupChatServiceImpl: onFirstNotify: contribId=", contributionId, ", participants=", participants.length);
			for (RcsGroupChatParticipant p : participants) {

				Log.logDebug("RcsGroupChatServiceImpl: onFirstNotify: uri=" + p.uri + ", connectivity_state=" + p.connectivityState);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param internalType
	 *            status code as a string
	 */
	final HistoryEntry addGroupStatusMessageToHistory(String contributionId, String remoteUri, String remoteDisplayName, String internalType) {
		Log.logDebug("RcsGroupChatServiceImpl: addGroupStatusMessageToHistory: sessionId=", contributionId, ", remoteUri=", remoteUri, ", status=", internalType);
		// Status rows are TYPE_CONTACT entries whose content is the status code string, for
		// example "5" for a departure.
		HistoryEntry entry = new HistoryEntry(internalType, HistoryEntry.TYPE_CONTACT);

		entry.isOutgoing = true;

		// The id comes from the current time in milliseconds instead of from a network message id.
		entry.msgId = String.valueOf(System.currentTimeMillis());

		entry.remoteDisplayName = remoteDisplayName;
		entry.remoteUri = remoteUri;
		entry.content2 = contributionId;
		entry.fileSizeText = null;
		entry.extraFlags = 0;

		historyService.addToHistory(remoteUri, entry);
		return entry;
	}

	private void reCreateGroupChatEntryIfNecessary(String contributionId) {
		Log.logDebug("RcsGroupChatServiceImpl: reCreateGroupChatEntryIfNecessary: contribId=", contributionId);

		try {

			// Nothing is recreated when the native layer no longer knows the session.
			RcsGroupChatInfo rcsGroupChatInfo = getGroupChatInfo(contributionId);
			if (rcsGroupChatInfo != null) {
				// create initial entries, if missing
				boolean isNew = createInitialGroupChatEntries(contributionId);
				Log.logDebug("RcsGroupChatServiceImpl: onConnectivityChange: isNew=", isNew);
				if (isNew) {
					// Participant URIs come from the native session info, not from the stored
					// rows, and are written only when the group chat row was just created.
					List participants = rcsGroupChatInfo.getParticipants();
					if (participants != null && participants.size() > 0) {
						String[] participantUris = new String[participants.size()];
						int i = 0;

						Iterator it = participants.iterator();
						while (it.hasNext()) {
							RcsGroupChatParticipant participant = (RcsGroupChatParticipant) it.next();
							participantUris[i] = participant.uri;
							i++;
						}

						createInitialParticipantEntries(contributionId, participantUris);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onConnectivityChange(String contributionId, int state) {
		Log.logDebug("RcsGroupChatServiceImpl: onConnectivityChange contribId=", contributionId, " connectivity=", state);
		try {
			// Only connectivity state 2 triggers the recreation check; listeners are told about
			// every state.
			if (state == 2) {
				reCreateGroupChatEntryIfNecessary(contributionId);
			}

			// send to client
			RcsGroupChatListener[] listeners = getListeners();
			for (RcsGroupChatListener listener : listeners) {
				try {
					listener.onConnectivityChange(contributionId, state);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.logDebug("RcsGroupChatServiceImpl: onConnectivityChange: done");
	}

	private void onComposing(String contributionId, String[] composers, String[] displayNames) {
		try {
			Log.logDebug("RcsGroupChatServiceImpl: onComposing=", contributionId, " composers=[", composers == null ? "" : TextUtils.join(",", composers), "], displayNames=[", displayNames == null ? "" : TextUtils.join(",", displayNames), "]");
			if (composers != null && composers.length != 0) {
				// Composer i is paired with display name i; a name that is missing or empty
				// becomes null. For example, composers [a, b] with names [""] give a and b both
				// without a name.
				Uri[] list = new Uri[composers.length];
				int j = 0;
				for (String c : composers) {
					String displayName = null;
					if (displayNames != null && j < displayNames.length) {
						displayName = displayNames[j];
						if ("".equals(displayName)) {
							displayName = null;
						}
					}
					Log.logDebug("RcsGroupChatServiceImpl: onComposing: add to ", contributionId, " ", c, ", ", displayName);
					list[j] = new Uri(c, displayName);
					j++;
				}
				// A non-empty list replaces the previous entry for the session as a whole.
				composingNotifications.put(contributionId, list);
			} else {
				Log.logDebug("RcsGroupChatServiceImpl: onComposing: clear ", contributionId);
				// A null or empty composer array clears the entry, so getComposingNotifications
				// then returns null.
				composingNotifications.remove(contributionId);
			}

			RcsGroupChatListener[] listeners = getListeners();
			for (RcsGroupChatListener listener : listeners) {
				try {
					// Listeners get the raw composer array without the display names.
					listener.onComposing(contributionId, composers);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void onChatMessageState(String contributionId, String messageId, int messageState) {

		Log.logDebug("RcsGroupChatServiceImpl: onChatMessageState contribId=", contributionId, " messageId=", messageId, " state=", messageState);

		boolean success;
		switch (messageState) {
		case CHAT_MESSAGE_SENT:
			success = true;
			break;
		case CHAT_MESSAGE_ERROR:
			success = false;
			break;
		default:
			// Returns before any lookup, so queued, sending or unknown states neither touch
			// history nor notify listeners.
			return;
		}

		// A null or empty id skips both the history update and the listener callbacks.
		if (messageId != null && messageId.length() > 0) {
			HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_AUDIO, messageId);
			if (entry == null) {
				// location share entry
				entry = historyService.getHistoryEntry(HistoryEntry.TYPE_STATUS, messageId);
				if (entry != null) {
					// Fallback rows use 2 for success and 1 for failure and are written even when
					// the flags did not change.
					entry.extraFlags = success ? 2 : 1;
					boolean result = historyService.updateHistoryEntry(entry);
					Log.logDebug("onChatMessageState: location share entry updated: ", result);
				}
			} else {
				int oldFlags = entry.extraFlags;
				// Chat rows use 0 for success and 2 for failure, and are written only when the
				// value changes.
				entry.extraFlags = success ? 0 : 2;

				if (oldFlags != entry.extraFlags) {
					boolean result = historyService.updateHistoryEntry(entry);
					Log.logDebug("onChatMessageState: entry updated: ", result);
				}
			}

			// send to client
			RcsGroupChatListener[] listeners = getListeners();
			for (RcsGroupChatListener listener : listeners) {
				try {
					if (success) {
						listener.onChatMessageSucceeded(contributionId, messageId);
					} else {
						listener.onChatMessageFailed(contributionId, messageId, 0);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Updates the history entry of a group chat message with a received IMDN.
	 * 
	 * @param contributionId
	 * @param messageId
	 * @param remoteUri
	 * @param disposition
	 */
	private void onChatImdnReceived(String contributionId, String messageId, String remoteUri, int disposition) {
		try {
			Log.logDebug("RcsGroupChatServiceImpl: onChatImdnReceived contribId=", contributionId, " messageId=", messageId, ", remoteUri=", remoteUri, ", disposition=", disposition);

			// Chat rows are searched first by msgId; other rows are then searched through
			// content5.
			HistoryEntry historyEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_AUDIO, messageId);

			if (historyEntry == null) {
				historyEntry = HistoryHandler.findEntryByContent5(oblafenClient.getContentResolver(), messageId, oblafenClient.getLocalUserUri());
			}

			if (historyEntry == null) {
				Log.logDebug("RcsGroupChatServiceImpl: onChatImdnReceived: entry not found");
			} else {
				// File transfer rows are changed only by disposition 1 with a sender URI; in every
				// other case they are not written.
				if (historyEntry.type == HistoryEntry.TYPE_FILE_TRANSFER) {
					if (disposition == 1 && remoteUri != null) {

						// A resumable entry first has its token cleared, so the first delivery
						// report replaces it with recipient URIs.
						if (historyEntry.isResumable()) {
							historyEntry.resumeToken = null;
						}

						// Recipient URIs are added comma-separated; for example, "sip:a" becomes
						// "sip:a,sip:b" when sip:b reports delivery.
						if (historyEntry.resumeToken == null) {
							historyEntry.resumeToken = remoteUri;
						} else {
							if (!historyEntry.resumeToken.contains(remoteUri)) {
								historyEntry.resumeToken += "," + remoteUri;
							}
						}

						Log.logDebug("RcsGroupChatServiceImpl: onChatImdnReceived: update FT entry to content6=", historyEntry.resumeToken);
						boolean isUpdated = historyService.updateHistoryEntry(historyEntry);
						Log.logDebug("RcsGroupChatServiceImpl: onChatImdnReceived: isUpdated=", isUpdated);
					}
				} else {

					if (historyEntry.extraFlags == 1) {
						// once delivered, only a displayed disposition changes the flags
						if (disposition == 128) {
							historyEntry.extraFlags = 128;
						}

					} else {
						// When the flags are not 1, they take the disposition as sent; for
						// example, 0 with disposition 1 becomes 1, and a later 128 becomes 128.
						historyEntry.extraFlags = disposition;
					}

					// Recipients that reported disposition 1 are added comma-separated to
					// fileSizeText, and a URI already contained is skipped.
					if (disposition == 1 && remoteUri != null) {

						if (historyEntry.fileSizeText == null) {
							historyEntry.fileSizeText = remoteUri;
						} else if (historyEntry.fileSizeText.contains(remoteUri) == false) {
							historyEntry.fileSizeText += "," + remoteUri;
						}

						Log.logDebug("RcsGroupChatServiceImpl: onChatImdnReceived: content3=", historyEntry.fileSizeText);
					}

					// Chat rows are written for every IMDN that reaches this branch, even when
					// neither the flags nor the recipients changed.
					boolean isUpdated = historyService.updateHistoryEntry(historyEntry);
					Log.logDebug("RcsGroupChatServiceImpl: onChatImdnReceived: isUpdated=", isUpdated);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// native methods

	private native String nativeCreateGroupChat(String[] participants, Map headers);

	private native void nativeSetDisplayName(String contributionId, String displayName);

	private native String nativeSendMessage(String contributionId, String content, String contentType);

	private native String nativeSendDisplayedImdn(String contributionId, Uri url, String messageId);

	private native void nativeAddParticipants(String contributionId, String[] uris);

	private native void nativeAcceptGroupChat(String contributionId);

	private native void nativeRejectGroupChat(String contributionId);

	private native void nativeLeaveGroupChat(String contributionId);

	private native void nativeSendComposingNotification(String contributionId, boolean composing);

	private native RcsGroupChatInfo nativeGroupChatInfo(String contributionId);

	private native String[] nativeGetAllGroupChats();

	private static native boolean nativeInit();

	private static native void nativeAttach(Object obj, Object client);

	private static native void nativeDetach(Object obj);

	private native Uri[] nativeGetComposers(String contribId, Uri me);
}
