/*
 * Fakes the messaging service by echoing messages. A sent message is optionally logged as an
 * outgoing history entry. An AutoReplyTask on a new thread then waits three seconds, logs the same
 * content as an incoming unread entry from the recipient, and passes it to every registered
 * message listener. History goes to the HistoryServiceStub fetched from the client stub at
 * construction. Session lookups search activeSessions, which only cleanSession changes here.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.SafeRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.history.HistoryEntry;
import oblafen.im.InstantMessageListener;
import oblafen.im.InstantMessageSession;
import oblafen.im.InstantMessagingService;
import oblafen.im.IsComposingListener;
import oblafen.im.SessionListener;

// <debug>
public class InstantMessagingServiceStub
        implements InstantMessagingService {

    private final ArrayList listeners = new ArrayList(3);
    private final ArrayList activeSessions = new ArrayList(5);
    private final HistoryServiceStub historyServiceStub;

    InstantMessagingServiceStub(OblafenClientStub oblafenImpl) {
        // The cast requires the client's "history" service to be a HistoryServiceStub.
        historyServiceStub = (HistoryServiceStub) oblafenImpl.getService("history");
    }

    public String sendMessage(String callId, String text, boolean isClosed) {
        // The outgoing entry is written only when isClosed is true, but the echo is scheduled
        // either way. The returned id is always the empty string.
        if (isClosed) {
            addToHistory(callId, text, true);
        }
        // getBytes here and new String in the echo both use the platform default charset, so the
        // echoed text matches what was sent.
        new Thread(new AutoReplyTask(callId, "text/plain", text.getBytes())).start();
        return "";
    }

    public String sendMessage(String to, byte data[], String contentType, Map headers, boolean keepAlive) {
        if (keepAlive) {
            addToHistory(to, new String(data), true);
        }
        new Thread(new AutoReplyTask(to, contentType, data)).start();
        return "";
    }

    final void addToHistory(String remoteUri, String text, boolean isOut) {
        HistoryEntry entry = HistoryServiceStub.getNewHistoryEntry();
        entry.remoteUri = remoteUri;
        entry.type = HistoryEntry.TYPE_CALL;
        entry.isOutgoing = isOut;
        entry.content = text;
        // isRead mirrors isOut. Sent messages are read at once, while echoes arrive unread and are
        // counted by getUnreadMsgsCount.
        entry.isRead = isOut;
        historyServiceStub.addEntry(entry);
    }

    public String getName() {
        return "im";
    }

    public int getState() {
        return 4;
    }

    public void terminate() {
    }

    public void leaveIMSessionWithContributionID(String contributionID) {
    }

    public void leaveAllIMSession() {
    }

    final synchronized InstantMessageListener[] getListeners() {
        // The copy is taken under the lock so AutoReplyTask can notify listeners without holding
        // it.
        return (InstantMessageListener[]) listeners.toArray(new InstantMessageListener[0]);
    }

    public synchronized void addInstantMessageListener(InstantMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized void cleanSession(IMSessionStub session) {
        activeSessions.remove(session);
    }

    public synchronized void removeInstantMessageListener(InstantMessageListener listener) {
        listeners.remove(listener);
    }

    public InstantMessageSession getSessionForUser(String remoteUri) {
        // Linear search over activeSessions that returns null when no session's remote URI
        // matches.
        for (Iterator iterator = activeSessions.iterator(); iterator.hasNext(); ) {
            InstantMessageSession session = (InstantMessageSession) iterator.next();
            if (remoteUri.equals(session.getRemoteUri())) {
                return session;
            }
        }

        return null;
    }

    public void addSessionListener(SessionListener sessionlistener) {
    }

    public InstantMessageSession getSessionWithId(String id) {
        for (Iterator iterator = activeSessions.iterator(); iterator.hasNext(); ) {
            InstantMessageSession session = (InstantMessageSession) iterator.next();
            if (id.equals(session.getSessionId())) {
                return session;
            }
        }

        return null;
    }

    public void removeSessionListener(SessionListener sessionlistener) {
    }

    public InstantMessageSession startGroupIMSession(String remoteUris[], String subject, String contributionID) {
        // The session is returned but not added to activeSessions, so getSessionWithId will not
        // find it.
        IMSessionStub session = new IMSessionStub();
        for (String remoteUri : remoteUris) {
            session.addParticipant(remoteUri);
        }

        return session;
    }

    public void addIsComposingListener(IsComposingListener isComposingListener) {
    }

    public void removeIsComposingListener(IsComposingListener isComposingListener) {
    }

    public String sendSmsOverIp(String to, String message) {
        // Passes true, so a message sent this way is always recorded in history before being
        // echoed.
        return sendMessage(to, message, true);
    }

    public InstantMessageSession rejoinGroupIMSession(String sessionId, String contributionId) {
        return null;
    }

    public void sendMessageInSession(String sessionId, String message)
            throws OblafenException {
        InstantMessageSession session = getSessionWithId(sessionId);
        session.sendMessage(message);
    }

    public void addParticipantToSession(String sessionId, String participantUri)
            throws OblafenException {
        InstantMessageSession session = getSessionWithId(sessionId);
        session.addParticipant(participantUri);
    }

    // Echoes a sent message back as an incoming one after a delay
    class AutoReplyTask extends SafeRunnable {

        private final String sender;
        private final String contentType;
        private final byte data[];

        public void doRun() {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException ignore) {
            }
            // The entry is logged before listeners are told, so a listener that reads history in
            // its callback already sees it.
            addToHistory(sender, new String(data), false);
            InstantMessageListener snapshot[] = getListeners();
            // Called on this background thread with null first and third arguments and a fresh,
            // empty header map.
            for (int x = 0; x < snapshot.length; x++)
            snapshot[x].onInstantMessageReceived(null, sender, null, data, contentType, new HashMap());

        }

        public AutoReplyTask(String sender, String contentType, byte data[]) {
            super();
            this.sender = sender;
            this.contentType = contentType;
            this.data = data;
        }
    }


}
// </debug>
