/*
 * Connects a native instant-messaging engine to Java listeners and to the history store. Outgoing
 * sends go through native methods, and public text sends are also written to history. The private
 * on… handlers turn incoming messages, session invitations, typing updates and SMS-over-IP results
 * into listener callbacks and history updates. Chat sessions are kept in activeSessions, added by
 * the init methods and onSessionEstablished and removed when left. Group messages sent with no
 * live session, or while the connection state is not 2, are stored in history and later swept by a
 * scheduled task; a text message that repeats a recent videocast message within 30 seconds is
 * dropped.
 */
package com.meldevo.oblafen.im;

import android.content.ContentResolver;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.im.IMParticipant;
import oblafen.im.InstantMessageSession;
import oblafen.im.InstantMessageListener;
import oblafen.im.SessionListener;
import oblafen.im.InstantMessagingService;
import oblafen.im.IsComposingListener;

public class InstantMessagingServiceImpl extends InternalService
    implements InstantMessagingService {
  /**
   * Header whose value getSns turns into the sns number stored on outgoing history entries; when
   * the header is absent the value is -1.
   */
  public static final String SNAS_SERVICE_HEADER = "X-SNAS-Service";
  public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
  public static final String CONTENT_TYPE_LOCATION =
      "application/vnd.summit.tech.location+json";
  private static final int SMSOIP_STATUS_SUCCESS = 1 ;
  /**
   * onSmsOverIpSent compares the status only against this value, so any other status counts as
   * success, not just SMSOIP_STATUS_SUCCESS.
   */
  private static final int SMSOIP_STATUS_FAILED = 0 ;
  /**
   * An incoming text/plain message with this header is still delivered, but its body becomes a
   * temporary filter that drops later repeats of the same text.
   */
  public static final String HEADER_VIDEOCAST_STREAM =
      "X-Videocast-Stream-Url";

  /**
   * Lifetime of each filter in milliseconds, so 30 seconds from the moment addFilter runs.
   */
  private static final long LIVECAST_FILTER_VALIDITY_DURATION = 30000;

  /* package */ boolean isDeferredThreadRunning;


  /**
   * One filter entry: the exact message text to drop and the absolute expiry time in epoch
   * milliseconds.
   */
  private static class MessageFilter {
    String body;
    long validUntil;
  }

  /**
   * Guarded by this object's monitor; the fire methods read a copied array, so listeners can be
   * added or removed during dispatch.
   */
  private final ArrayList listeners =
    new ArrayList(4);

  /**
   * Session listeners, guarded by this object's monitor and copied by getSessionListenersArray
   * before each dispatch.
   */
  private final ArrayList sesisonListeners =
    new ArrayList(4);

  /**
   * Typing-indicator listeners, guarded the same way and copied by getIsComposingListenersArray.
   */
  private final ArrayList isComposingListeners =
    new ArrayList(3);

  private long peer;
  private HistoryServiceImpl historyService;
  /**
   * Starts true and only setCapability changes it; when false, sendMessage throws and
   * fireIncomingImEvent delivers nothing.
   */
  private boolean allowed_chat = true;
  /**
   * Null whenever no unexpired filter exists: addFilter creates it when needed and cleanFilters
   * sets it back to null once it is empty.
   */
  private ArrayList msgFilters;
  /**
   * Remote URIs currently reported as typing, with no duplicates; guarded by its own monitor
   * rather than by this object.
   */
  private final ArrayList isComposingList = new ArrayList(3);
  /**
   * Can hold several sessions with the same session id; getSessionWithId resolves this by picking
   * the latest init timestamp.
   */
  private final ArrayList activeSessions = new ArrayList(5);
  /**
   * Set in onInit from whether a "groupchat" service exists; when true, this class does not
   * schedule the sweep of queued group messages.
   */
  private boolean isUsingRcsGroupChatService = true;

  static {
    // Runs once when the class loads, before any constructor calls create.
    initIDs();
  }

  public InstantMessagingServiceImpl(OblafenClientImpl client) {
    super(client);
    // Creates the native peer for this client; terminate later releases it through free.
    create(client);
  }

  private native void create(Object client);
  private synchronized native void free();
  private native String nativeSendMessage(String localUri, byte[] message,
      String contentType, Map headers);
  private native String nativeSendSmsOverIp(String to, String content);
  private native int nativeGetSmsOverIpMaxLength();
  private native IMSessionImpl nativeStartIMSession(String from);
  private native IMSessionImpl nativeStartGroupIMSession(String from[],
      String subject, String oldSessionId);
  private native void nativeNotifyIsComposing(String remoteUri,
      boolean status);
  private native void nativeAllowIncomingIMs();
  private static native void initIDs();

  @Override
  public void onInit(OblafenClientImpl client) {
    // The cast assumes the "history" service is a HistoryServiceImpl; every history write below
    // uses this field, so onInit must run before any send or incoming event.
    historyService = (HistoryServiceImpl) client.getService("history");
    isUsingRcsGroupChatService =
        client.getService("groupchat") != null;
    Log.logDebug("InstantMessagingServiceImpl: onInit: isUsingRcsGroupChatService=",
        isUsingRcsGroupChatService);
  }

  @Override
  public void onProvisioned() {}

  @Override
  public void onSignIn() {
    // After each sign-in the native side is told to accept incoming IMs.
    nativeAllowIncomingIMs();
  }

  @Override
  public void onSignOut() {}

  @Override
  public void onConnectionStateChanged(int state) {
    // Only connection state 2 goes on to the queued-message check; every other state returns here.
    if (state != 2) {
      return;
    }

    if (isUsingRcsGroupChatService) {
      return;
    }

    Log.logDebug("RcsMessagingServiceImpl: onConnectioStateChanged: isDeferredThreadRunning=",
        isDeferredThreadRunning);

    // The flag check keeps a second sweep from being scheduled while one is still in progress.
    if (!isDeferredThreadRunning) {
      ThreadManager.schedule2(new SendQueuedMessagesTask(this), 0, 500);
    }
  }

  final void sendQueuedSessionMessages() {
    // content2 of each returned entry is read as the group session id, the same field
    // addGroupMessageToHistory fills when sendMessageInSession queues a message.
    List<HistoryEntry> pendingMessageEntries = HistoryHandler.getFlaggedGroupEntries(
        oblafenClient.getContext().getContentResolver(),
        oblafenClient.getLocalUserUri());

    if (pendingMessageEntries == null) {
      return;
    }

    // Each entry is handled in its own try block, so an exception on one entry does not stop the
    // others.
    for (HistoryEntry msgEntry : pendingMessageEntries) {
      try {
        String groupSessionId = msgEntry.content2;
        if (groupSessionId != null) {
          // When several tracked sessions share the id, getSessionWithId returns the one with the
          // latest init timestamp.
          IMSessionImpl session  =
              (IMSessionImpl) getSessionWithId(groupSessionId);

          // Try to start a group chat session with the indicated id
          // if there were no existing session
          if (session == null) {
            session =
                (IMSessionImpl) startPastGroupChatSession(groupSessionId);
        }

        // If no session exists and none could be restarted, the entry is skipped on this pass.
        if (session != null) {
          session.addPendingMessage(msgEntry);
        }
      }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Start a group chat session given an old group session id
   *
   * @param groupSessionId the old group session id
   * @return an instance of {@link InstantMessageSession}, or null if the
   *         group or its participants are not found
   */
  private InstantMessageSession startPastGroupChatSession(
      String groupSessionId) {
    Log.logDebug("InstantMessagingServiceImpl: startPastGroupChatSession: sessionId=",
        groupSessionId);

    String localUserUri = oblafenClient.getLocalUserUri();
    // Looked up for the local user; together with the participant list below, it is needed to
    // rebuild the session.
    GroupChatEntry entry =
        HistoryHandler.getGroupChatEntry(
            getContentResolver(), localUserUri, groupSessionId);

    List participantEntries =
        HistoryHandler.getGroupParticipants(
            getContentResolver(), groupSessionId);

    // Returns null when the group row is missing or the group has no stored participants, so the
    // caller skips the message.
    if (entry == null || participantEntries == null
        || participantEntries.size() <= 0) {
      return null;
    }

    // Participant URIs are copied in the order the history store returned them.
    String[] initialParticipants = new String[participantEntries.size()];
    int index = 0;
    Iterator it = participantEntries.iterator();
    while (it.hasNext()) {
      GroupChatParticipantEntry p = (GroupChatParticipantEntry)it.next();
      initialParticipants[index++] = p.participantUri;
    }

    // Passing the old id as oldSessionId goes through the normal start path: the local user is
    // filtered out and the new session is added to activeSessions.
    InstantMessageSession session = startGroupIMSession(
        initialParticipants,
        entry.subject, groupSessionId);
    return session;
  }

  @Override
  public void leaveIMSessionWithContributionID(String contributionID) {
    Log.log("InstantMessagingServiceImpl: leaveIMSessionWithContributionID: contributionID = ",contributionID);
    // A null id returns before any session is touched or any history state is written.
    if (contributionID == null)
      return;
    try {
      // Iterating over a copied array lets activeSessions.remove run inside the loop without
      // disturbing the iteration.
      IMSessionImpl[] sessions = (IMSessionImpl[])activeSessions.toArray(
                                                          new IMSessionImpl[activeSessions.size()]);
      for (IMSessionImpl s : sessions) {
        Log.log("InstantMessagingServiceImpl: leaveIMSessionWithContributionID: sessionId =" ,(s!=null)?s.getSessionId():null, " contributionID =", contributionID);
        // Every session with a matching contribution id is terminated and removed, not just the
        // first one found.
        if (contributionID.equals(s.getContributionId())) {
          s.terminate();
          activeSessions.remove(s);
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs even when terminating a session threw, because the exception is caught above.
    historyService.updateGroupChatSessionState(contributionID, 1,
        "departed");
  }
  @Override
  public void leaveAllIMSession() {
    try {
      IMSessionImpl[] sessions = (IMSessionImpl[])activeSessions.toArray(
          new IMSessionImpl[activeSessions.size()]);
      // Holds the contribution id last written to history; a following session whose
      // getContributionId returns the same reference skips the history update.
      String prevSession = null;

      for (IMSessionImpl s : sessions) {
        s.terminate();
          if(prevSession != s.getContributionId()){
              prevSession = s.getContributionId();
              historyService.updateGroupChatSessionState(prevSession, 1,null);
          }
        activeSessions.remove(s);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
  @Override
  public void terminate() {
    // Only clearing the listener list takes the monitor; after this call historyService is null
    // and the native peer is freed, so no other method should be called.
    synchronized (this) {
      listeners.clear();
    }
    historyService = null;
    free();
  }

  @Override
  public String getName() {
    return ("im");
  }

  @Override
  protected void setCapability(String name, String value) {
    if (name.equals("im.Chat")) {
      // Chat is enabled only when the value is exactly "1". When disabled, sends throw
      // OblafenException(10) and incoming IMs are silently dropped.
      allowed_chat = value.equals("1");
    }
  }

  @Override
  public String sendMessage(String to, String message, boolean isPublic)
      throws OblafenException {
    if (!allowed_chat) {
      throw new OblafenException(10);
    }

    try {
      // Delegates with isPublic false so the byte overload writes no history; when isPublic is
      // true, this method records the original string once, with sns -1 and a null message id.
      String messageId = sendMessage(to, message.getBytes("UTF-8"),
          CONTENT_TYPE_TEXT_PLAIN + ";charset=UTF-8",
          new HashMap(),
          false);

      if (isPublic) {
        addToHistory(null, to, message, -1, false);
      }

      return messageId;
    } catch (UnsupportedEncodingException e) {
      // Code 3 is raised if UTF-8 is reported as unsupported.
      throw new OblafenException(3, e);
    }
  }

  @Override
  public String sendMessage(String to, byte[] message, String contentType,
      Map headers, boolean isPublic) throws OblafenException {
    if (!allowed_chat) {
      throw new OblafenException(10);
    }

    // The returned id is given back to the caller unchanged; sent confirmations reach listeners
    // through fireMessageSentEvent with a call id.
    String callId = nativeSendMessage(to, message, contentType, headers);

    // The content type is lowercased and prefix-matched, so "TEXT/PLAIN;charset=UTF-8" qualifies,
    // while any non-text type sends without a history entry.
    if (isPublic && contentType.toLowerCase().
        startsWith(CONTENT_TYPE_TEXT_PLAIN)) {
      // Example: no headers map, or no X-SNAS-Service header, gives sns -1.
      int sns = getSns(headers);
      addToHistory(null, to, new String(message), sns, false);
    }

    return callId;
  }

  @Override
  public synchronized String sendSmsOverIp(String to, String content)
      throws OblafenException {
    // An SMS over IP ignores allowed_chat, unlike sendMessage.
    String callId = nativeSendSmsOverIp(to, content);

    Log.logDebug("InstantMessagingServiceImpl: sendSmsOverIp: msgId=", callId);
    // A null id throws OblafenException(3) and no history entry is created.
    if (callId == null) {
      throw new OblafenException(3);
    }

    // The call id becomes the entry's msgId, which is how onSmsOverIpSent later finds this entry
    // with getHistoryEntry(TYPE_CALL, callId).
    addToHistory(callId, to, content, -1, true);

    return callId;
  }

  /**
   * Returns -1 when headers is null or lacks the SNAS header; otherwise HistoryServiceImpl.getSns
   * maps the header value.
   */
  private int getSns(Map headers) {
    int sns;

    if (headers == null) {
      sns = -1;
    } else {
      String snsHeader = (String)headers.get(SNAS_SERVICE_HEADER);
      Log.logDebug("InstantMessagingService: getsns: snas header=", snsHeader);
      sns = (snsHeader == null) ? -1 : HistoryServiceImpl.getSns(snsHeader);
    }

    return sns;
  }

  /**
   * Writes one outgoing entry filed under the recipient and already marked read; callId is null
   * for ordinary sends and set only for SMS over IP.
   */
  HistoryEntry addToHistory(String callId, String to, String content,
      int sns, boolean isSmsOverIp) {
    HistoryEntry entry = new HistoryEntry(content,  HistoryEntry.TYPE_CALL);
    entry.msgId =  callId;
    entry.isRead =  true;
    entry.remoteUri =  to;
    entry.sns =  sns;
    // If the message was sent as SMS over IP, set the entry flag
    if (isSmsOverIp) {
      // onSmsOverIpSent later overwrites extraFlags with 2 or 0, so this value is replaced once a
      // send result arrives.
      entry.extraFlags = 2048;
    }
    historyService.addToHistory(to, entry);

    return entry;
  }

  /**
   * Records a group status line filed under the sender, with content2 holding the group session
   * id, the same field the queued-message sweep reads.
   */
  HistoryEntry addGroupStatusMessageToHistory(String groupSessionId, String from,
      String fromDn, String statusMessage, int flags,
      String sessionUri) {
    Log.logDebug("InstantMessagingServiceImpl: addStatusEntry: remoteSessionUri=", sessionUri);
    HistoryEntry entry =
      new HistoryEntry(statusMessage,HistoryEntry.TYPE_CONTACT);
    entry.isRead = true;
    // The id comes from the current millisecond, so two status entries created in the same
    // millisecond get the same msgId.
    entry.msgId =  String.valueOf(System.currentTimeMillis());
    entry.remoteDisplayName =  fromDn;
    entry.remoteUri =  from;
    entry.content2 =  groupSessionId;
    entry.sessionUri =  sessionUri;
    entry.extraFlags = flags;
    historyService.addToHistory(from, entry);
    return entry;
  }

  /**
   * Records a group chat message; content2 carries the group session id and flags are stored as
   * given, for example 4096 when sendMessageInSession queues a message.
   */
  HistoryEntry addGroupMessageToHistory(
      String groupSessionId, String from, String message,
      String messageId, int flags) {
    HistoryEntry entry = new HistoryEntry(message, HistoryEntry.TYPE_AUDIO);
    entry.isRead =  true;
    entry.remoteUri =  from;
    entry.msgId =  messageId;
    entry.extraFlags =  flags;
    entry.content2 =  groupSessionId;
    historyService.addToHistory(from, entry);
    return entry;
  }

  GroupChatEntry getOrCreateGroupChatEntry(IMSessionImpl session) {
    // Looked up by local user and session id; only when nothing is found is a new row built from
    // the session's current fields and stored.
    GroupChatEntry entry = HistoryHandler.getGroupChatEntry(
        oblafenClient.getContentResolver(),
        oblafenClient.getLocalUserUri(),
        session.getSessionId());

    if (entry == null) {
      entry = new GroupChatEntry();
      entry.remoteUri =  session.getRemoteUri();
      entry.remoteName =  session.getRemoteDisplayName();
      entry.groupSessionId =  session.getSessionId();
      entry.subject =  session.getSubject();
      entry.creationDate =  System.currentTimeMillis();
      historyService.addGroupChatEntry(entry);
    }

    return entry;
  }

  ArrayList getGroupParticipantEntries(IMSessionImpl session) {
    // Reads the stored participant rows for the session's id directly from the history database.
    return HistoryHandler.getGroupParticipants(
        oblafenClient.getContentResolver(), session.getSessionId());
  }

  void updateGroupChatEntry(IMSessionImpl session, GroupChatEntry entry) {
    historyService.updateGroupChatEntry(entry);
  }

  /**
   * Gets the content resolver used for db operations
   */
  ContentResolver getContentResolver(){
    return oblafenClient.getContentResolver();
  }


  @Override
  public synchronized void addInstantMessageListener(
      InstantMessageListener listener) {
    // Duplicates are detected with equals, so adding the same listener twice registers it once.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public synchronized void removeInstantMessageListener(
      InstantMessageListener listener) {
    listeners.remove(listener);
  }

  @Override
  public synchronized void addIsComposingListener(IsComposingListener l) {
    if (!isComposingListeners.contains(l)) {
        isComposingListeners.add(l);
    }
  }

  public synchronized void removeIsComposingListener(IsComposingListener l) {
    isComposingListeners.remove(l);
  }

  @Override
  public synchronized void addSessionListener(SessionListener listener) {
    if (!sesisonListeners.contains(listener)) {
      sesisonListeners.add(listener);
    }
  }

  public synchronized void removeSessionListener(SessionListener listener) {
    sesisonListeners.remove(listener);
  }

  /**
   * The copy is taken under the monitor, so callbacks run without holding the lock and may add or
   * remove listeners safely during dispatch.
   */
  private synchronized InstantMessageListener[] getListenersArray() {
    return (InstantMessageListener[]) listeners.toArray(
        new InstantMessageListener[0]);
  }

  private synchronized SessionListener[] getSessionListenersArray() {
    return (SessionListener[]) sesisonListeners.toArray(
        new SessionListener[0]);
  }

  /**
   * Returns if the auto-accept group chat is on via the RCS Settings
   */
  private boolean isAutoAcceptGroupChatOn() {
    // Any value except the exact string "0", including null when the key is unset, counts as
    // auto-accept on.
    return !"0".equals(
        oblafenClient.getConfig("RCS.AUTO_ACCEPT_GROUP_CHAT"));
  }

  void fireMessageSentEvent(
      String callId, boolean successful, int reason, String reasonText) {
    InstantMessageListener[] l = getListenersArray();

    // Each listener call is wrapped, so one throwing listener does not keep the others from
    // getting the confirmation.
    for (int i = 0; i < l.length; ++i) {
      try {
        l[i].onInstantMessageSentConfirmation(
            callId, successful, reason, reasonText);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  public void fireIncomingImEvent(String from, String fromDn, byte[] data,
      String contentType, Map headers) {
    // With chat disabled the message is dropped; there is no try block here, so a throwing
    // listener stops delivery to the rest and the exception reaches the caller.
    if (allowed_chat) {
      InstantMessageListener[] l = getListenersArray();

      for (int i = 0; i < l.length; ++i) {
        l[i].onInstantMessageReceived(null, from, fromDn, data, contentType, headers);
      }
    }
  }

  private synchronized void addFilter(String body) {
    // Expired filters are purged first; adding the same body twice keeps two separate entries,
    // each with its own expiry.
    cleanFilters();

    if (msgFilters == null) {
      msgFilters = new ArrayList(5);
    }

    MessageFilter f = new MessageFilter();
    f.body = body;
    // Example: with currentTimeMillis at 1000, the filter stays valid up to 31000.
    f.validUntil = System.currentTimeMillis() +
        LIVECAST_FILTER_VALIDITY_DURATION;
    msgFilters.add(f);
    Log.logDebug("InstantMessagingServiceImpl: adding filter for: body=", body);
  }

  private synchronized boolean checkFilters(String body) {
    // Purging first means only filters younger than 30 seconds can match; the comparison is exact
    // and case-sensitive.
    cleanFilters();

    if (msgFilters != null) {
      Iterator it = msgFilters.iterator();
      while (it.hasNext()) {
        MessageFilter f = (MessageFilter) it.next();
        if (f.body.equals(body)) {
          return true;
        }
      }
    }

    return false;
  }

  private synchronized void cleanFilters() {
    if (msgFilters != null) {
      long now = System.currentTimeMillis();

      // Walking from the end keeps remove(i) from shifting entries that have not been visited yet;
      // an entry whose validUntil equals now is kept.
      for (int i = msgFilters.size() - 1; i > -1; --i) {
        MessageFilter f = (MessageFilter) msgFilters.get(i);
        if (f.validUntil < now) {
          msgFilters.remove(i);
        }
      }

      // Resetting to null keeps the cheap null check in checkFilters and makes addFilter build a
      // new list.
      if (msgFilters.size() == 0) {
        msgFilters = null;
      }
    }
  }

  private String readContent(String contentType, byte[] data) {
    // Example: in "text/plain;charset=UTF-8;format=flowed", i is 10, so the charset starts at 19
    // and ends at the next ';', giving "UTF-8"; a type without ";charset=" uses the platform
    // default.
    int i = contentType.indexOf(";charset=");

    String charset;
    if (i != -1) {
      int j = contentType.indexOf(';', i + 1);
      if (j == -1) {
        charset = contentType.substring(i + 9);
      } else {
        charset = contentType.substring(i + 9, j);
      }
    } else {
      charset = null;
    }

    String body;
    if (charset != null) {
      try {
        body = new String(data, charset);
      } catch (Exception e) {
        Log.logStackTrace(e, new String[] {
            "While decoding instant message"
        });
        body = new String(data);
      }
    } else {
      body = new String(data);
    }
    return body;
  }

  @Override
  public synchronized InstantMessageSession getSessionForUser(String remoteUri) {
    // remoteUri must not be null; the first tracked one-to-one session with that URI wins and
    // group sessions are skipped.
    Iterator it = activeSessions.iterator();
    InstantMessageSession session;

    while (it.hasNext()) {
      session = (InstantMessageSession) it.next();

      if ((remoteUri.equals(session.getRemoteUri()))
          && (!session.isGroupChat())) {
        return session;
      }
    }

    return null;
  }

  /**
   * Returns a <code>InstantMesageSession</code> given a session id.
   * If several sessions share the id, the most recently initialized one
   * is returned.
   * @param sessionId String The session id
   * @return InstantMessageSession
   */
  @Override
  public synchronized InstantMessageSession getSessionWithId(String sessionId) {
    IMSessionImpl session = null;
    // Starting at 0 means a session whose init timestamp is 0 or less is never returned; on equal
    // timestamps the first one seen is kept, so with 5, 9, 9 the first session stamped 9 wins.
    long largestInitTimestamp = 0;

    if (sessionId != null) {
      for (IMSessionImpl impl : (ArrayList<IMSessionImpl>) activeSessions) {
        if ((impl == null)
            || (!sessionId.equals(impl.getSessionId()))
            || (impl.getInitTimestamp() <= largestInitTimestamp)) {
          continue;
        } else {
         largestInitTimestamp = impl.getInitTimestamp();
         session = impl;
       }
      }
    }
    return session;
  }

  /**
   * If myself found in the participants array
   * then filter myself out from the array
   */
  private String[] filterOutMyselfUri(String[] participants) {
    boolean foundMyself = false;

    try {
      // Null or empty input is returned as is.
      if (participants == null || participants.length <= 0) {
        return participants;
      }

      // If myself found then return a filtered list
      for (String participant : participants) {
        if (oblafenClient.isLocalUserUri(participant)) {
          foundMyself = true;
          break;
        }
      }

      if (foundMyself) {
        Log.logDebug("InstantMessagingServiceImpl: filterOutMyselfUri: "
            + "myself found, filtering out");
        // Every occurrence of the local URI is removed, so a list holding it twice shrinks by two.
        final ArrayList list =
            new ArrayList(participants.length - 1);

        for (String participant : participants) {
          if (!oblafenClient.isLocalUserUri(participant)) {
            list.add(participant);
          }
        }

        return (String[]) list.toArray(new String[list.size()]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return participants;
  }

  @Override
  public InstantMessageSession startGroupIMSession(
      String initialParticipants[], String subject, String oldSessionId) {
    Log.logDebug("InstantMessagingServiceImpl: startGroupIMSession: subject=",
        subject);

    // Filter myself out of the list of participants
    // since it is already a participant
    initialParticipants = filterOutMyselfUri(initialParticipants);

    IMSessionImpl entry = nativeStartGroupIMSession(
        initialParticipants, subject, oldSessionId);
    // When the native start returns null, nothing is tracked and null is returned.
    if (entry != null) {
      Log.logDebug("InstantMessagingServiceImpl: startGroupIMSession: ----- size: ",
          Integer.valueOf(initialParticipants.length));
      for (String uri : initialParticipants) {
        Log.logDebug("InstantMessagingServiceImpl: startGroupIMSession: uri=", uri);
      }
      Log.logDebug("InstantMessagingServiceImpl: startGroupIMSession: ----- end");

      // Participants are attached before init, which registers the session in activeSessions.
      entry.addInitialParticipants(initialParticipants);
      // Initialize the session and keep track of it
      initSessionWithMergeGroupSession(entry, false, subject, oldSessionId);

      Log.logDebug("InstantMessagingServiceImpl: startGroupIMSession new sessionId: ", entry.getSessionId() ," oldSessionId: ",oldSessionId);

    }

    return entry;
  }

  /**
   * Synchronized, so init and registration happen together under the same lock that
   * getSessionWithId uses.
   */
  private synchronized void initSessionWithMergeGroupSession(
      IMSessionImpl session, boolean isIncoming, String subject, String oldSessionId) {
    session.init(this, historyService, oblafenClient.getLocalUserUri(),
        isIncoming, subject, oldSessionId);
    Log.logDebug("InstantMessagingServiceImpl: initSessionWithMergeGroupSession  mergeOldSessionId: ",oldSessionId
        , " currentSessionId: ",session.getSessionId());
    activeSessions.add(session);
  }

  /**
   * Same as initSessionWithMergeGroupSession with no old session id; the session is added without
   * a duplicate check.
   */
  private synchronized void initSession(
      IMSessionImpl session, boolean isIncoming, String subject) {
    session.init(this, historyService, oblafenClient.getLocalUserUri(),
        isIncoming, subject, null);
    activeSessions.add(session);
  }

  @Override
  public InstantMessageSession rejoinGroupIMSession(String remoteSessionUri,
      String subject) throws OblafenException {
    Log.logDebug("InstantMessagingServiceImpl: remoteSessionUri=",
        remoteSessionUri);
    // Always throws code 10, whatever the arguments.
    throw new OblafenException(10,
        "This method should no longer be called!");
  }

  synchronized void cleanSession(IMSessionImpl session) {
    // Only logs; the session stays in activeSessions.
    Log.log("InstantMessagingServiceImpl: cleanSession: sessionId = " ,(session!=null)?session.getSessionId():null);
  }

  public InstantMessageSession[] getActiveSessions() {
    // Returns a new array, so changing it does not affect which sessions are tracked.
    return (InstantMessageSession[]) activeSessions.toArray(
        new InstantMessageSession[activeSessions.size()]);
  }

  void fireSessionIncomingImEvent(String remoteSessionUri, boolean isGroup,
      String from, String fromDn, byte[] message, String contentType) {
    SessionListener l[] = getSessionListenersArray();
    // No try block here, so a throwing listener stops the later listeners from being called.
    for (int i = 0; i < l.length; ++i) {
      l[i].onInstantMessageReceived(
          remoteSessionUri, isGroup, from, fromDn, message, contentType);
    }
  }

  void fireParticipantUpdateEvent(String sessionId, IMParticipant[] parts) {
    SessionListener l[] = getSessionListenersArray();
    for (int i = 0; i < l.length; ++i) {
      l[i].onParticipantsUpdate(sessionId, parts);
    }
  }

  void fireOnSessionStateChanged(String sessionId, boolean isInitiator,
                                 int state) {
    SessionListener[] l = getSessionListenersArray();

    for (int i = 0; i < l.length; ++i) {
      try {
        l[i].onSessionStateChanged(sessionId, isInitiator, state);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  private synchronized IsComposingListener[] getIsComposingListenersArray() {
    return (IsComposingListener[]) isComposingListeners.toArray(
        new IsComposingListener[0]);
  }

  void fireIsComposingUpdateEvent(String sessionId, String from,
      String fromDn, boolean isComposing) {
    // The local name shadows the InstantMessageListener field; this loop calls only typing
    // listeners.
    IsComposingListener[] listeners = getIsComposingListenersArray();
    for (int i = 0; i < listeners.length; ++i) {
      try {
        listeners[i].onIsComposingUpdate(sessionId, from, fromDn, isComposing);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  private void onSmsOverIpReceived(String from, String content) {
    Log.logDebug(
        "InstantMessagingServiceImpl: onSmsOverIpReceived: phoneNumber=",
        from, ", content=", content);

    // A number that cannot be turned into a URI drops the message; otherwise it goes through
    // fireIncomingImEvent, so allowed_chat still applies, but the videocast filter is not checked.
    String uri = oblafenClient.formatUriFromPhoneNumber(from);
    if (uri != null) {
      fireIncomingImEvent(uri, null,
          content.getBytes(), CONTENT_TYPE_TEXT_PLAIN, null);
    }
  }

  private synchronized void onSmsOverIpSent(String callId, int status) {
    // Found by the TYPE_CALL type and the callId that sendSmsOverIp stored as msgId; a missing
    // entry means nothing is updated.
    HistoryEntry entry = historyService.getHistoryEntry(
        HistoryEntry.TYPE_CALL, callId);

    Log.logDebug("InstantMessagingServiceImpl: onSmsOverIpSent: msgId=",
        callId, ", status=", status, ", entry=", entry);

    if (entry != null) {
      if (status == SMSOIP_STATUS_FAILED) {
        // errored
        entry.extraFlags = 2;
      } else {
        // success, remove errored
        entry.extraFlags = 0;
      }
      historyService.updateHistoryEntry(entry);
    }
  }

  /* Notification callback for incoming extended IMSessions */
  public synchronized void onNewExtendedGroupChatSession(
      IMSessionImpl session, String[] initialParticipants, String subject) {
    // Registered with isIncoming false and without notifying session listeners, unlike
    // onIMSessionReceived.
    session.addInitialParticipants(initialParticipants);
    initSession(session, false, subject);
  }

  private void onInstantMessageReceived(
      String remoteSessionUri, String from, String fromDn, byte[] message,
      String contentType, Map headers) {
    // Drop text messages that repeat a recent videocast message
    try {
      // Only text/plain content, matched by a case-insensitive prefix, is checked; other types go
      // straight to delivery.
      if ((contentType != null)
          && (contentType.toLowerCase().startsWith(CONTENT_TYPE_TEXT_PLAIN))) {
        // find encoding
        String body = readContent(contentType, message);
        if (body != null) {
          if (checkFilters(body)) {
            Log.logDebug("InstantMessagingServiceImpl: onInstantMessageReceived: filtering msg out: body=",
                         body);
            return;
          }

          // Example: a videocast message "Hello" at t=0 is delivered and adds a filter; a plain
          // "Hello" at t=10 s is dropped; at t=31 s it is delivered again.
          if (headers != null
              && headers.containsKey(HEADER_VIDEOCAST_STREAM)) {
            addFilter(body);
          }
        }
      }
    } catch (Throwable e) {
      // A failure while filtering still lets the message through to the listeners below.
      e.printStackTrace();
    }

    fireIncomingImEvent(from, fromDn, message, contentType, headers);
  }

  private void onInstantMessageSuccessful(String remoteSessionUri,
                                          String callId) {
    Log.logDebug("InstantMessagingService: onInstantMessageSuccessful: callId=",
        callId);
    fireMessageSentEvent(callId, true, 0, null);
  }

  private void onInstantMessageFailed(String remoteSessionUri,
                                      String callId, int reason,
                                      String reasonText) {
    Log.logDebug("InstantMessagingService: onInstantMessageFailed: callId=",
        callId);
    fireMessageSentEvent(callId, false, reason, reasonText);
  }

  OblafenClientImpl getOblafenClient() {
    return oblafenClient;
  }

  private void onIMSessionReceived(IMSessionImpl session) {
    Log.logDebug("InstantMessagingService: onIMSessionReceived");

    // The session is tracked before listeners hear of it, so a listener's getSessionWithId call
    // finds it; listeners are told only when it is still in STATE_INVITED.
    initSession(session, true, null);
    if (session.getState() == IMSessionImpl.STATE_INVITED) {
      SessionListener[] listeners = getSessionListenersArray();
      for (int i = 0; i < listeners.length; i++) {
        try {
          listeners[i].onIncomingChatSession(session.getSessionId(),
              session.isGroupChat());
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void onAdoptGroupChat(
      IMSessionImpl session, boolean isIncoming, String remoteSessionUri) {
    boolean isAutoAcceptOn = isAutoAcceptGroupChatOn();

    Log.logDebug("InstantMessagingService: onAdoptGroupChat: isAutoAcceptOn=",
        isAutoAcceptOn,
        ", subject=", session.getSubject(),
        ", isIncoming=", isIncoming,
        ", extendedFrom=", remoteSessionUri);

    // The session is tracked and marked as adopted before the decision to notify anyone.
    initSession(session, isIncoming, null);
    session.setAdoptedSession(remoteSessionUri);

    // Decide whether we should fire the incoming group chat or not
    if (isAutoAcceptOn && remoteSessionUri == null) {
      return;
    }

    SessionListener[] listeners = getSessionListenersArray();
    for (int i = 0; i < listeners.length; i++) {
      try {
        listeners[i].onIncomingChatSession(session.getSessionId(), true);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  private void onIsComposingUpdate(
      String from, String fromDn, boolean isComposing) {
    Log.logDebug("InstantMessagingService: onIsComposingUpdate: from=", from,
        ", displayName=", fromDn, ", isComposing=", isComposing);

    // A remote URI is listed at most once and removed on the first false update.
    synchronized (isComposingList) {
      if (isComposing) {
        if (!isComposingList.contains(from)) {
          isComposingList.add(from);
        }
      } else {
        isComposingList.remove(from);
      }
    }

    // These typing updates carry no session id, so listeners receive null.
    fireIsComposingUpdateEvent(null, from, fromDn, isComposing);
  }

  private void onPendingVoicemailIndicator(int number, String uri) {
    Log.logDebug("InstantMessagingService: onPendingVoicemailIndicator: count=",
        number, ", info=", uri);

    InstantMessageListener[] l = getListenersArray();

    for (int i = 0; i < l.length; ++i) {
      try {
        l[i].onPendingVoicemailIndicator(number, uri);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sends a message in session.
   * If the session is not available, it will store the messages in store
   * defer the sending of messages until session is available.
   *
   * @param sessionId the group session id
   * @param message the message text
   */
  @Override
  public void sendMessageInSession(String sessionId, String message)
			throws OblafenException {

    InstantMessageSession session = getSessionWithId(sessionId);
    int connectionState =  oblafenClient.getConnectionState();

    Log.logDebug("InstantMessagingServiceImpl: sendMessageInSession: "
        + "sessionId=", sessionId, ", connectionState=", connectionState);

  	// With no session or a connection state other than 2, the message is stored in history with a
  	// null sender, a millisecond-based id and flag 4096 instead of being sent.
  	if (session == null || connectionState != 2) {
      Log.logDebug("InstantMessagingServiceImpl: sendMessageInSession: "
          + "queueing message for session id ", sessionId);

      String messageId = String.valueOf(System.currentTimeMillis());
      addGroupMessageToHistory(sessionId, null, message,
          messageId, 4096);
  	} else {
  	  session.sendMessage(message);
  	}
  }

  @Override
  public void addParticipantToSession(String sessionId, String participantUri)
      throws OblafenException {
    // Null arguments and the local user's own URI are ignored without an error.
    if (sessionId == null || participantUri == null) {
      return;
    }

    if (oblafenClient.isLocalUserUri(participantUri)) {
      Log.logDebug("InstantMessagingServiceImpl: addParticipantToSession: "
          + "ignore, tried to add myself as participant");
      return;
    }

    InstantMessageSession session = getSessionWithId(sessionId);
    int connectionState =  oblafenClient.getConnectionState();

    Log.logDebug("InstantMessagingServiceImpl: addParticipantToSession: "
        + "sessionId=", sessionId, ", connectionState=", connectionState,
        ", session==", session);

    // Only a live session on a state-2 connection gets the participant right away; otherwise just
    // the stored participant list changes.
    if (session != null && connectionState == 2) {
      session.addParticipant(participantUri);
    } else {
      ArrayList participants =
          HistoryHandler.getGroupParticipants(
              oblafenClient.getContentResolver(), sessionId);

      // Get the requested participant GroupChatParticipantEntry
      GroupChatParticipantEntry entry = IMSessionImpl.getGroupParticipantEntry(
          participants, participantUri);

      Log.logDebug("InstantMessagingServiceImpl: addParticipantToSession: "
        + "add participant to DB only for session ", sessionId,
        ", entry=", entry);

      // If participant does not yet exist, add it to the existing list
      if (entry == null) {
        entry= new GroupChatParticipantEntry();
        entry.groupSessionId = sessionId;
        entry.participantUri = participantUri;
        participants.add(entry);

        // Now update the participant list with the additional entry
        HistoryHandler.replaceGroupParticipants(
            getContentResolver(), sessionId, participants);
      }
    }
  }

  synchronized void onSessionEstablished(IMSessionImpl impl) {
    boolean added = false;

    // Unlike the init methods, this path checks for an existing reference, so a session already
    // tracked is not added twice and added stays false.
    if (!activeSessions.contains(impl)) {
      added = activeSessions.add(impl);
    }

  Log.logDebug("InstantMessagingServiceImpl: onSessionEstablished: "
      + "sessionId=", impl.getSessionId(), ", added=", added);
  }
}
