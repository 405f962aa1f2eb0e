/*
 * Imitates a chat service without a network. Sending a message writes an outgoing history entry
 * and starts an AutoReplyTask, which later writes the same text back as an incoming entry and
 * notifies the listeners registered here. Its history goes to the shared history stub obtained
 * from the client. Blocked URIs are kept only in a local list.
 */
package com.meldevo.oblafen.stub;

import java.util.ArrayList;

import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryEntry;
import oblafen.im.InstantMessageListener;
import oblafen.im.InstantMessageSession;
import oblafen.im.IsComposingListener;

public class RcsMessagingServiceStub implements RcsMessagingService {
    /**
     * Guarded by its own lock because AutoReplyTask reads it from a separate thread while callers
     * may add or remove listeners.
     */
    private final ArrayList listeners = new ArrayList(3);
    private final ArrayList blockedUris = new ArrayList();

    private final HistoryServiceStub historyServiceStub;

    RcsMessagingServiceStub(OblafenClientStub clientStub) {
        // Gets the client's single history stub, creating it if needed, so entries written here
        // appear in the same history the rest of the client uses.
        historyServiceStub = (HistoryServiceStub) clientStub.getService("history");
    }

    public String getName() {
        return "chat";
    }

    public int getState() {
        return 4;
    }

    public void terminate() {

    }

    /**
     * @param im
     */
    public void addInstantMessageListener(InstantMessageListener im) {
        // Listeners already present, by equals, are not added a second time.
        synchronized (listeners) {
            if (!listeners.contains(im)) {
                listeners.add(im);
            }
        }
    }

    /**
     * @param im
     */
    public void removeInstantMessageListener(InstantMessageListener im) {
        synchronized (listeners) {
            listeners.remove(im);
        }
    }

    /**
     * @param imComposing
     */
    public void addIsComposingListener(IsComposingListener imComposing) {
    }

    /**
     * @param imComposing
     */
    public void removeIsComposingListener(IsComposingListener imComposing) {
    }

    /**
     * @param to
     * @param body
     */
    public String sendMessage(String to, String body) {

        addToHistory(to, body, true);

        // Start a one shot auto responder
        AutoReplyTask t = new AutoReplyTask(this, to, "text/plain", body.getBytes());

        // Each send starts its own thread, so several quick sends produce several independent
        // replies, each about three seconds later.
        new Thread(t).start();

        return null;
    }

    /**
     * @param to
     * @param isComposing
     */
    public void notifyIsComposing(String to, boolean isComposing) {
    }

    /**
     * @param fromUri
     */
    public boolean isComposing(String fromUri) {
        return false;
    }

    /**
     * @param fromUri
     * @param messageId
     */
    public int markMessageAsDisplayed(String fromUri, String messageId) {
        return 16;
    }

    /**
     * @param from
     */
    public void endChat(String from) {
    }

    /**
     * @param uri
     */
    public void chatOpened(String uri) {
    }

    final void addToHistory(String remoteUri, String msg, boolean isOutgoing) {
        HistoryEntry e = HistoryServiceStub.getNewHistoryEntry();
        e.remoteUri = remoteUri;
        e.type = HistoryEntry.TYPE_CALL;
        e.isOutgoing = isOutgoing;
        e.content = msg;
        // Outgoing entries are stored as read and incoming ones as unread.
        e.isRead = isOutgoing;

        // Store in history
        historyServiceStub.addEntry(e);
    }

    /**
     * @return the listeners
     */
    final InstantMessageListener[] getListeners() {
        synchronized (listeners) {
            // Returns a copy taken under the lock, so callers can iterate without holding it.
            return (InstantMessageListener[]) listeners.toArray(new InstantMessageListener[0]);
        }
    }

    /**
     * @param uri
     */
    public void addBlockedUri(String uri) {
        if (!blockedUris.contains(uri)) {
            blockedUris.add(uri);
        }
    }

    public String[] getBlockedList() {
        // Returns a copy in insertion order; an empty list gives an empty array.
        return (String[]) blockedUris.toArray(new String[blockedUris.size()]);
    }

    /**
     * @param uri
     */
    public void removeBlockedUri(String uri) {
        blockedUris.remove(uri);
    }

    /**
     * @param uri
     */
    public boolean isBlockedUri(String uri) {
        return blockedUris.contains(uri);
    }

    public InstantMessageSession extendToConference(String subject, String[] uris,
            String remoteUri) {
        return null;
    }

}
