/*
 * Chat messaging service that bridges a native messaging stack to Java listeners and the message
 * history. When connected, outgoing text goes through nativeSendMessage, is written to history,
 * starts a delivery-timeout task and, with push enabled, joins the messages map that
 * GCMNotificationTask drains. While offline it is only stored as a queued history entry, and
 * reaching connection state 2 resends queued messages and pending display receipts on a background
 * job. The private on* handlers turn incoming messages, delivery reports, composing changes, id
 * updates and large-mode file events into history updates and listener callbacks.
 */
package com.meldevo.oblafen.chat;

import com.meldevo.beam.views.ServerUtilities;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.ft2.FileTransferSerializedServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.im.IMSessionImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import oblafen.chat.RcsMessagingService;
import oblafen.config.AppSettings;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.im.InstantMessageListener;
import oblafen.im.InstantMessageSession;
import oblafen.im.IsComposingListener;

/**
 * IM service native wrapper.
 *
 */
public class RcsMessagingServiceImpl extends InternalService implements RcsMessagingService {

    /**
     * Keys of the headers map handed to message listeners on receipt; their values are always
     * strings made with String.valueOf.
     */
    public static final String HEADER_DISPOSITION_FLAG = "HEADER_DISPOSITION_FLAG";
    public static final String HEADER_TIMESTAMP = "HEADER_TIMESTAMP";
    public static final String HEADER_IS_JUNK = "HEADER_IS_JUNK";

    /**
     * URIs, in reformatUriIfNeeded form, of remote users currently composing. Access is guarded by
     * locking on the list itself, not on this.
     */
    private final ArrayList isComposingList = new ArrayList(3);

    HistoryServiceImpl historyService;
    private InstantMessagingServiceImpl imServiceImpl;
    private FileTransferSerializedServiceImpl mFileTransferSerializedServiceImpl;

    /**
     * One map is reused for every incoming message under its own lock. Listeners receive this same
     * instance, which is cleared and refilled for the next message, so a listener that keeps it
     * later sees other values.
     */
    private final HashMap headers = new HashMap(5);

    static {
        // Native setup runs once when the class loads, before any instance calls nativeAttach.
        nativeInit();
    }

    private long peer;

    /**
     * True while the reconnect job runs; onConnectionStateChanged skips scheduling another job
     * while it is set.
     */
    boolean isDeferredThreadRunning;

    /**
     * Push-notification queue keyed by message id, with Message values carrying an absolute due
     * time. addToGCMQueue fills it, GCMNotificationTask empties entries as they fall due, and
     * removeFromGCMQueue drops them on a delivery report or suspected-offline event.
     */
    final ConcurrentHashMap messages = new ConcurrentHashMap();

    /**
     * The single pending push run, or null when none is scheduled; scheduleNextGCMNotification
     * schedules a new run only when this is null or the call is forced.
     */
    TimerTask mGCMNotificationTask = null;

    /**
     * Registered message listeners, guarded by this; getListeners also searches them for objects
     * implementing FileTransferListener.
     */
    private final ArrayList listeners = new ArrayList(3);
    private final ArrayList isComposingListeners = new ArrayList(3);
    /**
     * Weak references to scheduled delivery-timeout tasks, so stopRcsDeliveryTimeoutTask can
     * cancel them by message id; references whose task has been collected are pruned on each stop
     * call.
     */
    private final Vector deliveryTimerTasks = new Vector(10);
    /**
     * Constructor.
     *
     * @param oblafenObject Instance of the oblafen object
     */
    public RcsMessagingServiceImpl(OblafenClientImpl oblafenObject) {
        super(oblafenObject);
        // Binds this Java object to the native stack together with the client; terminate undoes
        // this with nativeDetach.
        nativeAttach(this, oblafenObject);
    }

    /**
     * Queues a sent message for a fallback push notification, but only when push is enabled and
     * the message has an id. The delay in seconds comes from the cached preference, or on first
     * use from client config, which is then cached; a delay of 30 makes the entry due at now plus
     * 30000 ms. A null, zero or negative delay queues nothing, and a non-numeric one throws
     * NumberFormatException, which the catch below prints.
     */
    private void addToGCMQueue(String remoteUri, String messageId, String message) {

        try {
            Log.logDebug("RcsMessagingServiceImpl: addToGCMQueue: remoteUri=", remoteUri, ", msgId=", messageId, ", message=", message);

            if (oblafenClient.getStackConfig().pnsEnabled) {

                if (messageId != null) {
                    String pushNotificationDelay = PreferencesController.getPreference(oblafenClient.getContext(), "Pns.ChatDeliveryTimeout", null);
                    Log.logDebug("RcsMessagingServiceImpl: addToGCMQueue: cached pushNotificationDelay = " , pushNotificationDelay);

                    // Config is read only when no cached value exists, so later changes to the
                    // config key are not picked up while the preference is present.
                    if (pushNotificationDelay == null) {
                        pushNotificationDelay = oblafenClient.getConfig("Pns.ChatDeliveryTimeout");
                        PreferencesController.removePreference(oblafenClient.getContext(), "Pns.ChatDeliveryTimeout");
                        PreferencesController.setPreference(oblafenClient.getContext(), "Pns.ChatDeliveryTimeout", pushNotificationDelay);
                    }
                    Log.logDebug("RcsMessagingServiceImpl: addToGCMQueue: pushNotificationDelay = " , pushNotificationDelay);

                    if (pushNotificationDelay != null) {
                        int delay = Integer.parseInt(pushNotificationDelay);
                        if (delay > 0) {
                            long millis = System.currentTimeMillis() + delay * 1000;
                            Message rcsMessage = new Message(remoteUri, messageId, message, millis);
                            messages.put(messageId, rcsMessage);
                            // Not forced: if a run is already pending it is kept, and that run
                            // also sends this message once its time has passed, then reschedules
                            // for whatever remains.
                            scheduleNextGCMNotification(millis, false);
                        }
                    }
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void removeFromGCMQueue(String messageId) {
        Log.logDebug("RcsMessagingServiceImpl: removeFromGCMQueue: msgId=", messageId);
        // ConcurrentHashMap rejects null keys, so a null id must be skipped here.
        if (messageId != null) {
            messages.remove(messageId);
        }
    }

    /**
     * Schedules GCMNotificationTask at the absolute time millis. With force false, an existing
     * pending run is left as it is; with force true the field is cleared first, so a new run is
     * always scheduled, which GCMNotificationTask relies on from inside its own run. A millis of 0
     * or less schedules nothing and, when forced, leaves the field null.
     */
    final synchronized void scheduleNextGCMNotification(long millis, boolean force) {
        Log.logDebug("RcsMessagingServiceImpl: scheduleNextGCMNotification: time=", millis, " forceRestart =", force, " mGCMNotificationTask =", mGCMNotificationTask);
        mGCMNotificationTask = force ? null : mGCMNotificationTask;

        if (mGCMNotificationTask == null && millis > 0) {
            Date date = new Date(millis);
            mGCMNotificationTask = new GCMNotificationTask(this);

            TaskScheduler.getInstance().schedule(mGCMNotificationTask, date);
        }
    }

    /**
     * Service termination.
     */
    @Override
    public void terminate() {
        // Clears composing state under the list's own lock before detaching from the native stack.
        synchronized (isComposingList) {
            isComposingList.clear();
        }
        nativeDetach(this);
    }

    /**
     * Get service name.
     *
     * @return Service name
     */
    @Override
    public String getName() {
        return "chat";
    }

    /**
     * Event handler called upon service is registered.
     */
    @Override
    public void onProvisioned() {
    }

    /**
     * Event handler called upon sign-in.
     */
    @Override
    public void onSignIn() {
    }

    /**
     * Event handler called upon sign-out.
     */
    @Override
    public void onSignOut() {
    }

    /**
     * On connection state changed.
     *
     * @param connectionState Connection state
     */
    @Override
    public void onConnectionStateChanged(int connectionState) {
        // Only state 2 triggers the resend of queued work; sendMessage uses the same value to
        // decide whether to send immediately.
        if (connectionState == 2) {
            Log.logDebug("RcsMessagingServiceImpl: onConnectioStateChanged: isDeferredThreadRunning=", isDeferredThreadRunning);

            if (!isDeferredThreadRunning) {
                ThreadManager.schedule2(new SafeRunnable() {
                    @Override
                    public void doRun() {
                        // Receipts are sent before queued messages, and the flag is reset in
                        // finally so an exception in either step does not block later reconnects.
                        try {
                            isDeferredThreadRunning = true;
                            sendQueuedIMDNNotifications();
                            sendQueuedMessages();
                        } finally {
                            isDeferredThreadRunning = false;
                        }
                    }
                }, 0, 500);

            }
        }
    }

    /**
     * Called when the service is loaded by the core stack.
     *
     * @param oblafen The OblafenClient instance which load this service
     */
    @Override
    public void onInit(OblafenClientImpl oblafen) {
        // Sibling services are looked up by name; the history, im and ft2 paths below use these
        // fields without null checks, so those services must be registered before messages flow.
        this.historyService = (HistoryServiceImpl) oblafen.getService("history");
        this.imServiceImpl = (InstantMessagingServiceImpl) oblafen.getService("im");
        this.mFileTransferSerializedServiceImpl = (FileTransferSerializedServiceImpl) oblafen.getService("ft2");
    }

    /**
     * Add an instant message listener.
     *
     * @param listener Instant message listener
     */
    @Override
    public synchronized void addInstantMessageListener(InstantMessageListener listener) {
        // Duplicates are ignored, so each listener is called at most once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove an instant message listener.
     *
     * @param listener Instant message listener
     */
    @Override
    public synchronized void removeInstantMessageListener(InstantMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Add a is-composing listener.
     *
     * @param listener Is-composing listener
     */
    @Override
    public synchronized void addIsComposingListener(IsComposingListener listener) {
        if (!isComposingListeners.contains(listener)) {
            isComposingListeners.add(listener);
        }
    }

    /**
     * Remove a is-composing listener.
     *
     * @param listener Is-composing listener
     */
    @Override
    public synchronized void removeIsComposingListener(IsComposingListener listener) {
        isComposingListeners.remove(listener);
    }

    /**
     * Return whether a remote contact is composing.
     *
     * @param remoteUri Remote URI
     * @return <code>true</code> if a remote contact is composing,
     *         <code>false</code> otherwise
     */
    @Override
    public boolean isComposing(String remoteUri) {
        // Expects the URI in the same reformatted form that onIsComposingUpdate stores.
        synchronized (this.isComposingList) {
            return this.isComposingList.contains(remoteUri);
        }
    }

    /**
     * Returns the delivery timeout in milliseconds from the ACS value given in seconds. The
     * default is 300 s, giving 300000, and a value of 20 gives 20000. A missing or empty value
     * keeps the default, a non-numeric one throws before assignment and also keeps it, and zero or
     * a negative value yields 0, which makes startRcsDeliveryTimeoutTask schedule nothing.
     */
    private int getRcsDeliveryTimeoutMillis() {
        int result = 5 * 60;
        try {
            String timeoutString = oblafenClient.getOmaAcsConfig("APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/deliveryTimeout", null);

            if ((timeoutString != null) && (timeoutString.length() > 0)) {
                result = Integer.parseInt(timeoutString);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result > 0 ? result * 1000 : 0;
    }

    /**
     * Resends, one at a time, the history entries that HistoryHandler.getFlaggedEntries returns
     * for the local user. Each entry's previous id moves to content2 and is replaced by the id
     * from nativeSendMessage, and extraFlags is reset to 0 before the history update. A delivery
     * timeout starts only when that update succeeds; a failure on one entry is printed and the
     * loop moves on.
     */
    final void sendQueuedMessages() {
        List entries = HistoryHandler.getFlaggedEntries(oblafenClient.getContext().getContentResolver(), oblafenClient.getLocalUserUri());
        if (entries != null) {
            Log.logDebug("RCSMessagingServiceImpl: sendQueuedMessages: found ", entries.size());
            Iterator i = entries.iterator();
            while (i.hasNext()) {
                HistoryEntry entry = (HistoryEntry) i.next();
                try {
                    Log.logDebug("RCSMessagingServiceImpl: sendQueuedMessages: sending", entry.content);
                    entry.content2 = entry.msgId;
                    entry.msgId = nativeSendMessage(entry.remoteUri, entry.content);
                    entry.extraFlags = 0;
                    boolean updated = historyService.updateHistoryEntry(entry);
                    Log.logDebug("RCSMessagingServiceImpl: sendQueuedMessages: msgId=", entry.msgId, ", updated=", updated);
                    if (updated) {
                        startRcsDeliveryTimeoutTask(entry.msgId);
                    }
                    // Pauses one second between sends, so n entries keep the background job busy
                    // for about n seconds.
                    Thread.sleep(1000L);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs markEntryAsDisplayed on the entries that getFlaggedOutgoingEntries returns; an entry
     * that throws is printed and skipped, and the rest are still processed.
     */
    final synchronized void sendQueuedIMDNNotifications() {
        List entries = HistoryHandler.getFlaggedOutgoingEntries(oblafenClient.getContext().getContentResolver(), oblafenClient.getLocalUserUri());

        if (entries != null) {
            Log.log("RcsMessagingServiceImpl: sendQueuedIMDNNotifications: size=", entries.size());
            Iterator i = entries.iterator();

            while (i.hasNext()) {
                HistoryEntry entry = (HistoryEntry) i.next();
                try {
                    markEntryAsDisplayed(entry);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    /**
     * Notify whether local contact is composing.
     *
     * @param remoteUri  Remote URI
     * @param isComposing Is composing
     */
    @Override
    public void notifyIsComposing(String remoteUri, boolean isComposing) {
        Log.logDebug("RCSMessagingServiceImpl: notifyIsComposing: remoteUri=", remoteUri, ", isComposing=", isComposing);
        nativeNotifyIsComposing(remoteUri, isComposing);
    }

    /**
     * Mark the specified message as displayed.
     *
     * @param remoteUri Contact URI
     * @param msgId   Message ID
     * @return The status after marking as displayed, or 0 if the message is not found.
     */
    @Override
    public int markMessageAsDisplayed(String remoteUri, String msgId) {
        Log.logDebug("RcsMessagingService: markMessageAsDisplayed: remoteUri=", remoteUri, ", msgId=", msgId);
        HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_CALL, msgId);
        // Returns 0 when no chat entry has this id, otherwise the 16 or 32 chosen by
        // markEntryAsDisplayed.
        return entry != null ? markEntryAsDisplayed(entry) : 0;
    }

    /**
     * Sends a displayed report through native code and records the outcome in the entry's flag.
     * History is written only when the flag changes, but the new flag is returned in either case.
     */
    private int markEntryAsDisplayed(HistoryEntry entry) {
        int nativeResult = nativeMarkAsDisplayed(entry.remoteUri, entry.msgId);
        Log.logDebug("RcsMessagingService: markMessageAsDisplayed: nativeResult=", nativeResult, ", msgId=", entry.msgId);

        // A native result of 0 or more stores 16, a negative one stores 32; for example, 0 gives
        // 16 and -1 gives 32.
        int newExtra = nativeResult >= 0 ? 16 : 32;

        if (entry.extraFlags != newExtra) {
            entry.extraFlags = newExtra;
            historyService.updateHistoryEntry(entry);
        }

        return newExtra;
    }

    /**
     * Send a message to a remote contact.
     *
     * @param remoteUri Remote URI
     * @param message Text of the message
     * @return Message ID
     */
    @Override
    public synchronized String sendMessage(String remoteUri, String message) {
        String msgId;

        // Online, the native id feeds the push queue, history and delivery timeout, in that order.
        // Offline, the current time in milliseconds becomes a local id, and the entry is stored as
        // queued with no native send and no timeout.
        if (this.oblafenClient.getConnectionState() == 2) {
            msgId = nativeSendMessage(remoteUri, message);
            Log.logDebug("RCSMessagingServiceImpl: sendMessage: msgId=", msgId, " message=", message);
            addToGCMQueue(remoteUri, msgId, message);
            addToHistory(remoteUri, message, msgId, false);
            startRcsDeliveryTimeoutTask(msgId);
        } else {
            Log.logDebug("RCSMessagingServiceImpl: sendMessage: offline, store msg");
            msgId = String.valueOf(System.currentTimeMillis());
            addToHistory(remoteUri, message, msgId, true);
        }
        return msgId;
    }

    /**
     * Sends straight through native code with no connection check, history entry, push queue or
     * delivery timeout.
     */
    public String sendMessageDirect_TESTONLY(String remoteUri, String message) {
        String msgId;

        msgId = nativeSendMessage(remoteUri, message);
        Log.logDebug("RCSMessagingServiceImpl: sendMessageDirect: msgId=", msgId);

        return msgId;
    }

    /**
     * Schedules a one-shot RcsDeliveryTimeoutTask after the configured delay (300000 ms by
     * default) and records it weakly so a delivery report can cancel it; a timeout of 0 schedules
     * nothing.
     */
    private void startRcsDeliveryTimeoutTask(String msgId) {
        int deliveryTimeoutMillis = getRcsDeliveryTimeoutMillis();

        if (deliveryTimeoutMillis > 0) {
            RcsDeliveryTimeoutTask task = new RcsDeliveryTimeoutTask(this, msgId);
            TaskScheduler.getInstance().schedule(task, deliveryTimeoutMillis);
            try {
                deliveryTimerTasks.add(new WeakReference(task));
                Log.logDebug("RcsMessagingServiceImpl: startRcsDeliveryTimeoutTask: deliveryTimerTasks size: ", deliveryTimerTasks.size());

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Cancels and forgets every live delivery-timeout task for msgId; a null id does nothing.
     */
    private void stopRcsDeliveryTimeoutTask(String msgId) {
        if (msgId != null) {
            try {
                // Walks from the end so that removing index i does not shift entries not yet
                // visited, and several tasks for the same id are all cleared.
                for (int i=deliveryTimerTasks.size()-1; i>-1;i--) {
                    WeakReference reference = (WeakReference)deliveryTimerTasks.get(i);
                    RcsDeliveryTimeoutTask task = (RcsDeliveryTimeoutTask)reference.get();
                    // A cleared reference has no task left to cancel, so its slot is simply
                    // dropped.
                    if (task == null) {
                        deliveryTimerTasks.remove(i);
                    } else if (msgId.equals(task.messageId)) {
                        task.cancel();
                        deliveryTimerTasks.remove(i);
                    }
                }
            Log.logDebug("RcsMessagingServiceImpl: stopRcsDeliveryTimeoutTask: deliveryTimerTasks size: ", deliveryTimerTasks.size());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Notify that a local chat is opened.
     *
     * @param remoteUri Remote URI
     */
    @Override
    public void chatOpened(String remoteUri) {
        Log.logDebug("RCSMessagingServiceImpl: chatOpened: remoteUri=", remoteUri);
        nativeChatOpened(remoteUri);
    }

    /**
     * End a chat.
     *
     * @param remoteUri Remote URI
     */
    @Override
    public void endChat(String remoteUri) {
        Log.logDebug("RCSMessagingServiceImpl: endChat: remoteUri=", remoteUri);
        nativeEndChat(remoteUri);
    }

    /**
     * Writes an outgoing chat entry. Queued entries get flag 4096; otherwise the flag is 2048 when
     * IMDN is enabled, and with IMDN off it keeps whatever value the new HistoryEntry already has.
     */
    void addToHistory(String remoteUri, String message, String messageId, boolean queued) {
        HistoryEntry entry = new HistoryEntry(message, HistoryEntry.TYPE_CALL);
        entry.isOutgoing = true;
        entry.remoteUri = remoteUri;
        entry.msgId = messageId;

        if (queued) {
            entry.extraFlags = 4096;
        } else if (isIMDNEnabled()) {
            entry.extraFlags = 2048;
        }

        historyService.addToHistory(remoteUri, entry);
    }

    /**
     * Keeps a received message as an unread chat entry under its message id, which
     * isDuplicateMessage looks up. The text is read in the charset its content type names, UTF-8
     * when it names none.
     */
    void addIncomingToHistory(String remoteUri, String displayName, byte[] data, String mimeType, String messageId,
            long timestamp, boolean isJunk) {
        java.nio.charset.Charset charset = java.nio.charset.StandardCharsets.UTF_8;
        // The parameter is found case-insensitively and read up to the next semicolon, so
        // "text/plain; charset=ISO-8859-1; x=y" yields ISO-8859-1. An unknown or malformed name
        // throws, is printed, and leaves UTF-8 in place.
        int pos = mimeType == null ? -1 : mimeType.toLowerCase().indexOf("charset=");
        if (pos >= 0) {
            try {
                charset = java.nio.charset.Charset.forName(mimeType.substring(pos + 8).split(";")[0].trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null data gives an empty body instead of an exception.
        HistoryEntry entry = new HistoryEntry(data == null ? "" : new String(data, charset), HistoryEntry.TYPE_CALL);
        entry.isOutgoing = false;
        entry.isRead = false;
        entry.remoteUri = remoteUri;
        entry.remoteDisplayName = displayName;
        entry.msgId = messageId;
        entry.isJunk = isJunk;
        entry.mimeType = mimeType;
        // A timestamp of 0 or less leaves whatever time the new HistoryEntry already carries.
        if (timestamp > 0L) {
            entry.timestamp = timestamp;
        }
        historyService.addToHistory(remoteUri, entry);
    }

    private boolean isIMDNEnabled() {
        // Any value other than the exact string "0", including null, counts as enabled.
        return !"0".equals(this.oblafenClient.getConfig("RCS.IMDN"));
    }

    /**
     * Dispatch uses an array copied under the lock, so a listener can add or remove listeners
     * during a callback without disturbing the current loop.
     */
    private synchronized InstantMessageListener[] getListenersArray() {
        return (InstantMessageListener[]) listeners.toArray(new InstantMessageListener[0]);
    }

    private synchronized IsComposingListener[] getIsComposingListenersArray() {
        return (IsComposingListener[]) isComposingListeners.toArray(new IsComposingListener[0]);
    }

    void fireIsComposingUpdateEvent(String remoteUri, String displayName, boolean isComposing) {
        IsComposingListener[] snapshot = getIsComposingListenersArray();
        for (int i = 0; i < snapshot.length; i++) {
            try {
                // Passes null as the first argument; a throwing listener does not stop the others.
                snapshot[i].onIsComposingUpdate(null, remoteUri, displayName, isComposing);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Each listener gets the same content array and headers map, and one that throws does not stop
     * the rest.
     */
    void fireIncomingImEvent(String messageId, String remoteUri, String displayName, byte[] content, String contentType, Map headers) {
        InstantMessageListener[] lis = getListenersArray();
        for (int i = 0; i < lis.length; i++) {
            try {
                lis[i].onInstantMessageReceived(messageId, remoteUri, displayName, content, contentType, headers);
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Used for native success (true, 0), native failure with its code and message, and delivery
     * timeout (false, -10, null).
     */
    void fireMessageSentEvent(String messageId, boolean success, int errorCode, String errorMessage) {
        InstantMessageListener[] lis = getListenersArray();
        for (int i = 0; i < lis.length; i++) {
            try {
                lis[i].onInstantMessageSentConfirmation(messageId, success, errorCode, errorMessage);
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Add a blocked URI.
     *
     * @param uri URI to block
     */
    @Override
    public void addBlockedUri(String uri) {
        Log.logDebug("RcsMessagingServiceImpl: addBlockedUri: uri=", uri);
        nativeAddBlockedUri(uri);
    }

    /**
     * Get the list of blocked URIs.
     *
     * @return Array of blocked URIs.
     */
    @Override
    public String[] getBlockedList() {
        return nativeGetBlockedUris();
    }

    /**
     * Remove a blocked URI.
     *
     * @param uri URI to unblock
     */
    @Override
    public void removeBlockedUri(String uri) {
        Log.logDebug("RcsMessagingServiceImpl: removeBlockedUri: uri=", uri);
        nativeRemoveBlockedUri(uri);
    }

    /**
     * Return whether a URI is blocked.
     *
     * @param uri URI to test
     * @return <code>true</code> if the URI is blocked and <code>false</code> otherwise
     */
    @Override
    public boolean isBlockedUri(String uri) {
        boolean isBlocked = nativeIsBlockedUri(uri);
        Log.logDebug("RcsMessagingServiceImpl: isBlockedUri: isBlocked=", isBlocked);
        return isBlocked;
    }

    /**
     * Extend to a group chat session.
     *
     * @param remoteUri Remote URI
     * @param participants List of participants
     * @param subject Subject
     * @return InstantMessageSession
     */
    @Override
    public InstantMessageSession extendToConference(String remoteUri, String[] participants, String subject) {
        Log.logDebug("RcsMessagingServiceImpl: extendToConference");
        IMSessionImpl session = nativeExtendToConference(remoteUri, participants, subject);

        if (session != null) {
            this.imServiceImpl.onNewExtendedGroupChatSession(session, participants, subject);
        }

        return session;
    }

    /**
     * Normalises the URI so isComposing lookups and listener events share one form, keeps each
     * composing URI at most once, then notifies listeners outside the list lock.
     */
    private void onIsComposingUpdate(String remoteUri, String displayName, boolean isComposing) {
        try {
            Log.logDebug("RCSMessagingServiceImpl: onIsComposingUpdate: from=", remoteUri,
                    ", displayName=", displayName, ", isComposing=", isComposing);

            String strippedUri = oblafenClient.reformatUriIfNeeded(remoteUri);

            synchronized (this.isComposingList) {
                if (isComposing) {
                    if (!this.isComposingList.contains(strippedUri)) {
                        this.isComposingList.add(strippedUri);
                    }
                } else {
                    this.isComposingList.remove(strippedUri);
                }
            }
            fireIsComposingUpdateEvent(strippedUri, displayName, isComposing);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void onInstantMessageSuccessful(String msgId) {
        try {
            Log.logDebug("RCSMessagingServiceImpl: onInstantMessageSuccessful: msgId=", msgId);
            fireMessageSentEvent(msgId, true, 0, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    private void onInstantMessageFailed(String msgId, int errorCode, String errorMessage) {
        try {
            Log.logDebug("RCSMessagingServiceImpl: onInstantMessageFailed: msgId=", msgId);
            fireMessageSentEvent(msgId, false, errorCode, errorMessage);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Accepts the message when chat is enabled or no stack config exists, and drops it when
     * history already holds a chat entry with this id from the same normalised URI. Otherwise the
     * message is stored in history and then passed to listeners, both under the headers lock. As a
     * result, incoming messages are handled one at a time, and a re-delivered copy finds the
     * stored entry and is dropped.
     */
    private void onInstantMessageReceived(String msgId, String remoteUri, String displayName, byte[] data, String mimeType, int dispostion, long timestamp, boolean isJunk) {
        try {
            AppSettings oblafenConfiguration = oblafenClient.getStackConfig();

            if ((oblafenConfiguration == null) || (oblafenConfiguration.chatEnabled)) {
                Log.logDebug("RCSMessagingServiceImpl: onInstantMessageReceived: msgId=", msgId, ", remoteUri=", remoteUri, ", displayName=", displayName, ", dispositionFlag=", dispostion, ", timestamp=", timestamp, ", isBlocked=", isJunk);
                String strippedUri = oblafenClient.reformatUriIfNeeded(remoteUri);

                if (isDuplicateMessage(msgId, strippedUri)) {
                    Log.logDebug("RCSMessagingServiceImpl: onInstantMessageReceived: ignore duplicated message, msgId=", msgId);
                } else {
                    synchronized (this.headers) {
                        this.headers.clear();
                        this.headers.put(HEADER_DISPOSITION_FLAG, String.valueOf(dispostion));
                        // The disposition and junk flag are always put in headers, the timestamp
                        // only when it is positive.
                        if (timestamp > 0L) {
                            this.headers.put(HEADER_TIMESTAMP, String.valueOf(timestamp));
                        }
                        this.headers.put(HEADER_IS_JUNK, String.valueOf(isJunk));
                        addIncomingToHistory(strippedUri, displayName, data, mimeType, msgId, timestamp, isJunk);
                        fireIncomingImEvent(msgId, strippedUri, displayName, data, mimeType, this.headers);
                    }
                }
            } else {
                Log.logDebug("RCSMessagingServiceImpl: onInstantMessageReceived: chat disabled");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The same id from a different sender is not a duplicate. A lookup error also counts as not
     * duplicate, so the message is delivered again rather than dropped.
     */
    private boolean isDuplicateMessage(String msgId, String strippedUri) {
        try {
            HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_CALL, msgId);

            if ((entry != null) && (strippedUri != null)) {
                return strippedUri.equals(entry.remoteUri);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Applies a delivery report to the outgoing entry, looked up first as a chat entry, then as a
     * status entry. Status entries move to 2 on status 1 or 128; chat entries at 1 move only to
     * 128; any other chat entry takes the status as is. For example, a chat entry at 0 receiving 1
     * becomes 1, a later 128 makes it 128, and after that nothing changes it.
     */
    private void onDispositionNotification(String msgId, String remoteUri, String message, int status) {
        try {
            Log.logDebug("RCSMessagingServiceImpl: onDispositionNotification: msgId=", msgId, ", remoteUri=", oblafenClient.reformatUriIfNeeded(remoteUri), ", disposition=", status);

            HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_CALL, msgId);

            if (entry == null) {
                entry = historyService.getHistoryEntry(HistoryEntry.TYPE_STATUS, msgId);
            }

            if (entry == null) {
                Log.logDebug("RCSMessagingServiceImpl: onDispositionNotification: entry not found, msgId=", msgId);
                return;
            }

            // Returning here also skips the push-queue and timeout cleanup below.
            if (entry.extraFlags == 128) {
                Log.logDebug("RCSMessagingServiceImpl: onDispositionNotification: msgId=", msgId, ", disposition=", status, ", previous=", entry.extraFlags);
                return;
            }

            if (entry.type == HistoryEntry.TYPE_STATUS) {
                if ((status == 1) || (status == 128)) {
                    entry.extraFlags = 2;
                }
            } else if (entry.extraFlags == 1) {
                if (status == 128) {
                    entry.extraFlags = 128;
                }
            } else {
                entry.extraFlags = status;
            }

            if ((status == 1) || (status == 128)) {
                // Statuses 1 and 128 stop the fallback push even if the history write below fails.
                removeFromGCMQueue(msgId);
            }

            boolean isUpdated = historyService.updateHistoryEntry(entry);
            Log.logDebug("RCSMessagingServiceImpl: onDispositionNotification: isUpdated=", isUpdated);

            // The timeout is kept when the write fails, so RcsDeliveryTimeoutTask still runs and
            // judges the entry by what history holds.
            if (isUpdated && ((status == 1) || (status == 128))) {
                stopRcsDeliveryTimeoutTask(msgId);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void onChatEnded(String remoteUri) {
        Log.logDebug("RCSMessagingServiceImpl: onChatEnded: remoteUri=", remoteUri);
    }

    /**
     * Re-keys a chat entry to the id now used by native code, keeping the old id in content2 as
     * sendQueuedMessages does, so later reports and lookups by the new id find the entry.
     */
    private void onMessageIdUpdate(String oldMsgId, String newMsgId) {
        try {
            Log.logDebug("RCSMessagingServiceImpl: onMessageIdUpdate: old=", oldMsgId, ", new=", newMsgId);

            HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_CALL, oldMsgId);

            if (entry == null) {
                Log.logDebug("RCSMessagingServiceImpl: onMessageIdUpdate: entry not found, msgId=", oldMsgId);
                return;
            }

            entry.content2 = oldMsgId;
            entry.msgId = newMsgId;

            Log.logDebug("RCSMessagingServiceImpl: onMessageIdUpdate: isUpdated=", historyService.updateHistoryEntry(entry));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * With push enabled, the message leaves the timed queue so it is not pushed twice. When the
     * user preference also allows it, a push with the stored message text is sent at once on a
     * background thread.
     */
    private void onRemoteUserSuspectedOffline(final String remoteUri, final String msgId) {
        try {
            Log.logDebug("RCSMessagingServiceImpl: onRemoteUserSuspectedOffline: remoteUri=", remoteUri, ", msgId=", msgId);

            if (oblafenClient.getStackConfig().pnsEnabled) {
                removeFromGCMQueue(msgId);
                boolean isPnsEnabled = PreferencesController.isPushNotificationEnabled(oblafenClient.getContext());
                Log.logDebug("RCSMessagingServiceImpl: onRemoteUserSuspectedOffline: isPushNotificationEnabled=", isPnsEnabled);

                if (isPnsEnabled) {
                    ThreadManager.post(new SafeRunnable() {
                        @Override
                        public void doRun() {
                            HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_CALL, msgId);
                            Log.logDebug("RCSMessagingServiceImpl: onRemoteUserSuspectedOffline: message=", entry.content);
                            ServerUtilities.sendPushNotification(oblafenClient.getContext(), remoteUri, oblafenClient.getLocalUserUri(), entry.content);
                        }
                    }, 0);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns immediately. The background job normalises the URI, starts the native large-mode
     * send and records an active outgoing file-transfer entry with flag 4 and state msrp_sending
     * under the returned id, which onLargeModeComplete, onLargeModeFailed and onMessageStored
     * later look up.
     */
    public synchronized void sendFileInLargeMode(final String remoteUri, final String file) {
        ThreadManager.post(new SafeRunnable() {
            @Override
            public void doRun() {
                final String uri = oblafenClient.reformatUriIfNeeded(remoteUri);
                final String msgId = nativeSendLargeMode(uri, file);
                Log.logDebug("RCSMessagingServiceImpl: sendFileInLargeMode: remoteUri = ", uri, ", file = ", file, ", msgId = ", msgId);

                FileTransferInfo info = new FileTransferInfo(uri, file, msgId);
                info.state = FileTransferInfo.STATE_ACTIVE;
                info.isOutgoing = true;

                HistoryEntry entry = info.toHistoryEntry(null);
                entry.content = file;
                entry.extraFlags = 4;
                entry.transferState = LARGE_MODE_STATE_SENDING;
                historyService.addToHistory(entry.remoteUri, entry);
            }
        }, 0);
    }

    /**
     * Starts a native large-mode send with no URI normalisation and no history entry.
     */
    public String sendFileInLargeModeDirect_TESTONLY(String remoteUri, String file) {
        String msgId;

        msgId = nativeSendLargeMode(remoteUri, file);
        Log.logDebug("RCSMessagingServiceImpl: sendFileDirect: msgId=", msgId);

        return msgId;
    }

    private void onLargeModeStart(String remote, String file, String messageId, String contentType, boolean isIncoming) {
        try {
            Log.logDebug("RcsMessagingServiceImpl: onLargeModeStart: remote=", remote, ", msgId=", messageId, ", contenttype=", contentType, ", incoming=", isIncoming);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void onLargeModeProgress(String remote, String file,  String messageId, int progress, boolean isIncoming) {
    }

    /**
     * For an incoming file, updates its transfer entry, or creates a successful one if none
     * exists, and marks it msrp_done with flag 4, then registers the info with the ft2 service and
     * fires its completion event. For an outgoing file, only the transfer state of an existing
     * entry is set to msrp_done. The method returns true in every case, including when handling
     * throws.
     */
    private boolean onLargeModeComplete(String remote, String remoteDisplayName, String file, String messageId, String contentType, boolean isIncoming) {
        try {
            remote = oblafenClient.reformatUriIfNeeded(remote);
            Log.logDebug("RcsMessagingServiceImpl: onLargeModeComplete: remote=", remote, ", path=", file, ", contentType=", contentType, ", incoming=", isIncoming, ", messageId=", messageId);

            if (isIncoming) {
                HistoryEntry foundEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, messageId);
                FileTransferInfo info;

                if (foundEntry == null) {
                    Log.logDebug("RcsMessagingServiceImpl: onLargeModeComplete: can not find entry: id=", messageId);
                    info = new FileTransferInfo(remote, file, messageId);
                    info.state = FileTransferInfo.STATE_ACTIVE;
                    // Always false here, because this branch only runs for incoming files.
                    info.isOutgoing = !isIncoming;

                    if ((remoteDisplayName != null) && (remoteDisplayName.length() > 0)) {
                        info.remoteDisplayName = remoteDisplayName;
                    }

                    info.state = FileTransferInfo.STATE_SUCCESSFUL;
                    HistoryEntry newEntry = info.toHistoryEntry(null);
                    newEntry.content = file;
                    newEntry.extraFlags = 4;
                    newEntry.transferState = LARGE_MODE_STATE_TRANSFERRED;
                    historyService.addToHistory(newEntry.remoteUri, newEntry);
                } else {
                    foundEntry.content = file;
                    foundEntry.extraFlags = 4;
                    foundEntry.transferState = LARGE_MODE_STATE_TRANSFERRED;

                    info = FileTransferInfo.fromHistoryEntry(foundEntry);
                    boolean isUpdated = historyService.updateHistoryEntry(foundEntry);
                    Log.logDebug("RcsMessagingServiceImpl: onLargeModeComplete: found , is updated: ", isUpdated, ", updatedEntry.content2=", foundEntry.content2);
                }

                mFileTransferSerializedServiceImpl.addFakeFileTransferInfo(info);
                mFileTransferSerializedServiceImpl.triggerFileTransferCompletedEvent(info);
            } else {
                HistoryEntry updatedEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, messageId);

                if (updatedEntry != null) {
                    updatedEntry.transferState = LARGE_MODE_STATE_TRANSFERRED;
                    boolean isUpdated = historyService.updateHistoryEntry(updatedEntry);
                    Log.logDebug("RcsMessagingServiceImpl: onLargeModeComplete: found , is updated: ", isUpdated, ", updatedEntry.content2=", updatedEntry.content2);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return true;
    }

    /**
     * Marks a known transfer entry as failed with flag 5 and msrp_error, then passes the native
     * error code to listeners that implement FileTransferListener; an unknown id is only logged.
     */
    private void onLargeModeFailed(String remoteUri, String file, String messageId, int errorCode, boolean isIncoming) {
        try {
            Log.logDebug("RcsMessagingServiceImpl: onLargeModeFailed: remoteUri=", oblafenClient.reformatUriIfNeeded(remoteUri), ", messageId=", messageId, ", errorCode=", errorCode);

            HistoryEntry foundEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, messageId);

            if (foundEntry != null) {
                foundEntry.extraFlags = 5;
                foundEntry.transferState = LARGE_MODE_STATE_FAILED;

                boolean isUpdated = historyService.updateHistoryEntry(foundEntry);
                Log.logDebug("RcsMessagingServiceImpl: onLargeModeFailed: found , is updated: ", isUpdated, ", updatedEntry.content2=", foundEntry.content2);
                FileTransferInfo info = FileTransferInfo.fromHistoryEntry(foundEntry);
                fireOnFileTransferCompleteEvent(info, false, errorCode);
            } else {
                Log.logDebug("RcsMessagingServiceImpl: onLargeModeFailed: can not find entry: id=", messageId);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Moves a history entry from its message id to the storage id. If no entry has the storage id
     * yet, the one under msgId takes it, with chat entries keeping the previous id in content2 and
     * transfer entries moving to msrp_stored. If an entry already holds the storage id, the one
     * still under msgId is deleted, leaving a single entry for the stored message.
     */
    private void onMessageStored(String remoteUri, String softId, String msgId, String storageId) {
        try {
            Log.logDebug("RcsMessagingService: onMessageStored: remote=", remoteUri, ", messageId=", msgId, ", storageId=", storageId);

            boolean found = false;
            boolean updated = false;

            String uri = oblafenClient.getLocalUserUri();
            HistoryEntry entryByMsgId = HistoryHandler.getEntryByMsgId(oblafenClient.getContentResolver(), msgId, uri);
            HistoryEntry entryByStorageId = HistoryHandler.getEntryByMsgId(oblafenClient.getContentResolver(), storageId, uri);

            if (entryByStorageId == null) {
                if (entryByMsgId != null) {
                    found = true;
                    entryByMsgId.msgId = storageId;
                    if (entryByMsgId.type == HistoryEntry.TYPE_CALL) {
                        entryByMsgId.content2 = msgId;
                    }

                    if (entryByMsgId.type == HistoryEntry.TYPE_FILE_TRANSFER) {
                        entryByMsgId.transferState = LARGE_MODE_STATE_STORED;
                    }

                    updated = historyService.updateHistoryEntry(entryByMsgId);
                }
                Log.logDebug("RcsMessagingService: onMessageStored: found=", found, ", updated=", updated);
            } else {
                if (entryByMsgId != null) {
                    // Deletion is by row id, so the entry that already holds the storage id is
                    // left untouched.
                    int deleted = HistoryHandler.deleteEntry(oblafenClient.getContentResolver(), entryByMsgId.rowId, uri);
                    Log.logDebug("RcsMessagingService: onMessageStored: race condition detected: deleted=", deleted);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    private void fireOnFileTransferProgress(String transferId, int progress) {
        FileTransferListener[] array = getListeners();

        for (int i = 0; i < array.length; i++) {
            double dprogress = progress;
            try {
                array[i].onFileTransferProgress(transferId, dprogress);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private void fireOnFileTransferCompleteEvent(FileTransferInfo info, boolean isSuccess, int reason) {
        FileTransferListener[] array = getListeners();
        for (int i = 0; i < array.length; i++) {
            try {
                array[i].onFileTransferComplete(info.ftId, isSuccess, reason);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * File-transfer events reuse the message listener list: only listeners added through
     * addInstantMessageListener that also implement FileTransferListener receive them, copied
     * under the lock.
     */
    private synchronized FileTransferListener[] getListeners() {
        ArrayList result = new ArrayList(listeners.size());
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof FileTransferListener) {
                result.add(listeners.get(i));
            }
        }
        return (FileTransferListener[]) result.toArray(new FileTransferListener[result.size()]);
    }


    public int getPendingVoicemailCount() {
        return pendingVoicemailCount;
    }

    /**
     * The count is stored before listeners are notified, so a listener that calls
     * getPendingVoicemailCount sees the new value.
     */
    private void onPendingVoicemailUpdate(int count) {
        try {
            Log.logDebug("RcsMessagingServiceImpl: onPendingVoicemailUpdate: pendingVoicemails=", count);
            pendingVoicemailCount = count;
            InstantMessageListener[] lis = getListenersArray();

            for (int i = 0; i < lis.length; i++)
                try {
                    lis[i].onPendingVoicemailIndicator(pendingVoicemailCount, null);
                } catch (Throwable exception) {
                    exception.printStackTrace();
                }
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * History transferState values for large-mode transfers; the first four are set by
     * sendFileInLargeMode, onMessageStored, onLargeModeComplete and onLargeModeFailed
     * respectively.
     */
    public static final String LARGE_MODE_STATE_SENDING = "msrp_sending";
    public static final String LARGE_MODE_STATE_STORED = "msrp_stored";
    public static final String LARGE_MODE_STATE_TRANSFERRED = "msrp_done";
    public static final String LARGE_MODE_STATE_FAILED = "msrp_error";
    public static final String LARGE_MODE_STATE_IMAP = "imap";

    private static native boolean nativeInit();

    private static native void nativeAttach(Object chatService, Object nexus);

    private static native void nativeDetach(Object chatService);

    private native void nativeNotifyIsComposing(String remoteUri, boolean isComposing);

    private native String nativeSendMessage(String remoteUri, String message);

    private native void nativeChatOpened(String remoteUri);

    private native void nativeEndChat(String remoteUri);

    private native void nativeAddBlockedUri(String uri);

    private native void nativeRemoveBlockedUri(String uri);

    private native String[] nativeGetBlockedUris();

    private native boolean nativeIsBlockedUri(String uri);

    private native IMSessionImpl nativeExtendToConference(String remoteUri, String[] participants, String subject);

    private native String[] nativeGetOngoingChatSessions();

    private native int nativeMarkAsDisplayed(String remoteUri, String msgId);

    final native String nativeSendLargeMode(String remoteUri, String file);

    private native int nativeGetPendingVoicemail();

    /**
     * Last count from onPendingVoicemailUpdate; 0 until the first update arrives.
     */
    private int pendingVoicemailCount;
}
