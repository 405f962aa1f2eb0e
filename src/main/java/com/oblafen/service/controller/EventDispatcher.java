package com.oblafen.service.controller;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The one listener the service registers on each service of the client: every event it gets is
 * handed on to the listeners added here for that kind of event. Listeners are kept per interface;
 * register and unregister add or remove an object under every listener interface it implements.
 */
public class EventDispatcher implements oblafen.OblafenClientListener,
        oblafen.buddylist.BuddyListListener,
        oblafen.history.HistoryListener,
        oblafen.voicemail.VoicemailListener,
        oblafen.im.InstantMessageListener,
        oblafen.whiteboard.WhiteboardListener,
        oblafen.ft2.FileTransferListener,
        oblafen.im.SessionListener,
        oblafen.call.VideoShareListener,
        oblafen.telephony.TelephonyServiceListener,
        oblafen.provisioning.ProvisioningListener,
        oblafen.contacts.ContactsListener,
        oblafen.session.SessionServiceListener,
        oblafen.chat.RcsGroupChatListener,
        oblafen.callsharing.CallSharingListener,
        com.oblafen.service.controller.SettingsChangeListener {
    private final List<oblafen.OblafenClientListener> clientListeners = new ArrayList<oblafen.OblafenClientListener>();
    private final List<oblafen.buddylist.BuddyListListener> buddyListListeners = new ArrayList<oblafen.buddylist.BuddyListListener>();
    private final List<oblafen.history.HistoryListener> historyListeners = new ArrayList<oblafen.history.HistoryListener>();
    private final List<oblafen.voicemail.VoicemailListener> voicemailListeners = new ArrayList<oblafen.voicemail.VoicemailListener>();
    private final List<oblafen.im.InstantMessageListener> instantMessageListeners = new ArrayList<oblafen.im.InstantMessageListener>();
    private final List<oblafen.whiteboard.WhiteboardListener> whiteboardListeners = new ArrayList<oblafen.whiteboard.WhiteboardListener>();
    private final List<oblafen.ft2.FileTransferListener> fileTransferListeners = new ArrayList<oblafen.ft2.FileTransferListener>();
    private final List<oblafen.im.SessionListener> imSessionListeners = new ArrayList<oblafen.im.SessionListener>();
    private final List<oblafen.call.VideoShareListener> videoShareListeners = new ArrayList<oblafen.call.VideoShareListener>();
    private final List<oblafen.telephony.TelephonyServiceListener> telephonyListeners = new ArrayList<oblafen.telephony.TelephonyServiceListener>();
    private final List<oblafen.provisioning.ProvisioningListener> provisioningListeners = new ArrayList<oblafen.provisioning.ProvisioningListener>();
    private final List<oblafen.contacts.ContactsListener> contactsListeners = new ArrayList<oblafen.contacts.ContactsListener>();
    private final List<oblafen.session.SessionServiceListener> sessionServiceListeners = new ArrayList<oblafen.session.SessionServiceListener>();
    private final List<oblafen.chat.RcsGroupChatListener> groupChatListeners = new ArrayList<oblafen.chat.RcsGroupChatListener>();
    private final List<oblafen.callsharing.CallSharingListener> callSharingListeners = new ArrayList<oblafen.callsharing.CallSharingListener>();
    private final List<com.oblafen.service.controller.SettingsChangeListener> settingsListeners = new ArrayList<com.oblafen.service.controller.SettingsChangeListener>();

    public EventDispatcher() {
    }

    private static <T> void add(List<T> list, T listener) {
        synchronized (list) {
            if (listener != null && !list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    private static <T> void remove(List<T> list, Object listener) {
        synchronized (list) {
            list.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] snapshot(List<T> list, T[] empty) {
        synchronized (list) {
            return list.toArray(empty);
        }
    }

    private static void failed(String event, Throwable t) {
        Log.log("EventDispatcher: ", event, ": listener failed: ", t);
        t.printStackTrace();
    }

    public void addListener(oblafen.OblafenClientListener listener) {
        add(clientListeners, listener);
    }

    public void removeListener(oblafen.OblafenClientListener listener) {
        remove(clientListeners, listener);
    }

    public void addListener(oblafen.buddylist.BuddyListListener listener) {
        add(buddyListListeners, listener);
    }

    public void removeListener(oblafen.buddylist.BuddyListListener listener) {
        remove(buddyListListeners, listener);
    }

    public void addListener(oblafen.history.HistoryListener listener) {
        add(historyListeners, listener);
    }

    public void removeListener(oblafen.history.HistoryListener listener) {
        remove(historyListeners, listener);
    }

    public void addListener(oblafen.voicemail.VoicemailListener listener) {
        add(voicemailListeners, listener);
    }

    public void removeListener(oblafen.voicemail.VoicemailListener listener) {
        remove(voicemailListeners, listener);
    }

    public void addListener(oblafen.im.InstantMessageListener listener) {
        add(instantMessageListeners, listener);
    }

    public void removeListener(oblafen.im.InstantMessageListener listener) {
        remove(instantMessageListeners, listener);
    }

    public void addListener(oblafen.whiteboard.WhiteboardListener listener) {
        add(whiteboardListeners, listener);
    }

    public void removeListener(oblafen.whiteboard.WhiteboardListener listener) {
        remove(whiteboardListeners, listener);
    }

    public void addListener(oblafen.ft2.FileTransferListener listener) {
        add(fileTransferListeners, listener);
    }

    public void removeListener(oblafen.ft2.FileTransferListener listener) {
        remove(fileTransferListeners, listener);
    }

    public void addListener(oblafen.im.SessionListener listener) {
        add(imSessionListeners, listener);
    }

    public void removeListener(oblafen.im.SessionListener listener) {
        remove(imSessionListeners, listener);
    }

    public void addListener(oblafen.call.VideoShareListener listener) {
        add(videoShareListeners, listener);
    }

    public void removeListener(oblafen.call.VideoShareListener listener) {
        remove(videoShareListeners, listener);
    }

    public void addListener(oblafen.telephony.TelephonyServiceListener listener) {
        add(telephonyListeners, listener);
    }

    public void removeListener(oblafen.telephony.TelephonyServiceListener listener) {
        remove(telephonyListeners, listener);
    }

    public void addListener(oblafen.provisioning.ProvisioningListener listener) {
        add(provisioningListeners, listener);
    }

    public void removeListener(oblafen.provisioning.ProvisioningListener listener) {
        remove(provisioningListeners, listener);
    }

    public void addListener(oblafen.contacts.ContactsListener listener) {
        add(contactsListeners, listener);
    }

    public void removeListener(oblafen.contacts.ContactsListener listener) {
        remove(contactsListeners, listener);
    }

    public void addListener(oblafen.session.SessionServiceListener listener) {
        add(sessionServiceListeners, listener);
    }

    public void removeListener(oblafen.session.SessionServiceListener listener) {
        remove(sessionServiceListeners, listener);
    }

    public void addListener(oblafen.chat.RcsGroupChatListener listener) {
        add(groupChatListeners, listener);
    }

    public void removeListener(oblafen.chat.RcsGroupChatListener listener) {
        remove(groupChatListeners, listener);
    }

    public void addListener(oblafen.callsharing.CallSharingListener listener) {
        add(callSharingListeners, listener);
    }

    public void removeListener(oblafen.callsharing.CallSharingListener listener) {
        remove(callSharingListeners, listener);
    }

    public void addListener(com.oblafen.service.controller.SettingsChangeListener listener) {
        add(settingsListeners, listener);
    }

    public void removeListener(com.oblafen.service.controller.SettingsChangeListener listener) {
        remove(settingsListeners, listener);
    }

    /** A controller listener gets the client, telephony and settings events. */
    public void addListener(ControllerListener listener) {
        add(clientListeners, listener);
        add(telephonyListeners, listener);
        add(settingsListeners, listener);
    }

    public void removeListener(ControllerListener listener) {
        unregister(listener);
    }

    /** Adds o under every listener interface it implements. */
    public void register(Object o) {
        if (o instanceof oblafen.OblafenClientListener) add(clientListeners, (oblafen.OblafenClientListener) o);
        if (o instanceof oblafen.buddylist.BuddyListListener) add(buddyListListeners, (oblafen.buddylist.BuddyListListener) o);
        if (o instanceof oblafen.history.HistoryListener) add(historyListeners, (oblafen.history.HistoryListener) o);
        if (o instanceof oblafen.voicemail.VoicemailListener) add(voicemailListeners, (oblafen.voicemail.VoicemailListener) o);
        if (o instanceof oblafen.im.InstantMessageListener) add(instantMessageListeners, (oblafen.im.InstantMessageListener) o);
        if (o instanceof oblafen.whiteboard.WhiteboardListener) add(whiteboardListeners, (oblafen.whiteboard.WhiteboardListener) o);
        if (o instanceof oblafen.ft2.FileTransferListener) add(fileTransferListeners, (oblafen.ft2.FileTransferListener) o);
        if (o instanceof oblafen.im.SessionListener) add(imSessionListeners, (oblafen.im.SessionListener) o);
        if (o instanceof oblafen.call.VideoShareListener) add(videoShareListeners, (oblafen.call.VideoShareListener) o);
        if (o instanceof oblafen.telephony.TelephonyServiceListener) add(telephonyListeners, (oblafen.telephony.TelephonyServiceListener) o);
        if (o instanceof oblafen.provisioning.ProvisioningListener) add(provisioningListeners, (oblafen.provisioning.ProvisioningListener) o);
        if (o instanceof oblafen.contacts.ContactsListener) add(contactsListeners, (oblafen.contacts.ContactsListener) o);
        if (o instanceof oblafen.session.SessionServiceListener) add(sessionServiceListeners, (oblafen.session.SessionServiceListener) o);
        if (o instanceof oblafen.chat.RcsGroupChatListener) add(groupChatListeners, (oblafen.chat.RcsGroupChatListener) o);
        if (o instanceof oblafen.callsharing.CallSharingListener) add(callSharingListeners, (oblafen.callsharing.CallSharingListener) o);
        if (o instanceof com.oblafen.service.controller.SettingsChangeListener) add(settingsListeners, (com.oblafen.service.controller.SettingsChangeListener) o);
    }

    /** Removes o from every listener list. */
    public void unregister(Object o) {
        remove(clientListeners, o);
        remove(buddyListListeners, o);
        remove(historyListeners, o);
        remove(voicemailListeners, o);
        remove(instantMessageListeners, o);
        remove(whiteboardListeners, o);
        remove(fileTransferListeners, o);
        remove(imSessionListeners, o);
        remove(videoShareListeners, o);
        remove(telephonyListeners, o);
        remove(provisioningListeners, o);
        remove(contactsListeners, o);
        remove(sessionServiceListeners, o);
        remove(groupChatListeners, o);
        remove(callSharingListeners, o);
        remove(settingsListeners, o);
    }

    /** Drops every listener. */
    public void release() {
        synchronized (clientListeners) { clientListeners.clear(); }
        synchronized (buddyListListeners) { buddyListListeners.clear(); }
        synchronized (historyListeners) { historyListeners.clear(); }
        synchronized (voicemailListeners) { voicemailListeners.clear(); }
        synchronized (instantMessageListeners) { instantMessageListeners.clear(); }
        synchronized (whiteboardListeners) { whiteboardListeners.clear(); }
        synchronized (fileTransferListeners) { fileTransferListeners.clear(); }
        synchronized (imSessionListeners) { imSessionListeners.clear(); }
        synchronized (videoShareListeners) { videoShareListeners.clear(); }
        synchronized (telephonyListeners) { telephonyListeners.clear(); }
        synchronized (provisioningListeners) { provisioningListeners.clear(); }
        synchronized (contactsListeners) { contactsListeners.clear(); }
        synchronized (sessionServiceListeners) { sessionServiceListeners.clear(); }
        synchronized (groupChatListeners) { groupChatListeners.clear(); }
        synchronized (callSharingListeners) { callSharingListeners.clear(); }
        synchronized (settingsListeners) { settingsListeners.clear(); }
    }

    /** Hands a message of the service to the client listeners, as if it came from the client. */
    public void dispatch(oblafen.EndUserMessage msg) {
        onMessageReceived(msg);
    }

    @Override
    public void onSignedIn() {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onSignedIn();
            } catch (Throwable t) {
                failed("onSignedIn", t);
            }
        }
    }

    @Override
    public void onSignedOut() {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onSignedOut();
            } catch (Throwable t) {
                failed("onSignedOut", t);
            }
        }
    }

    @Override
    public void onConnectionLost() {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onConnectionLost();
            } catch (Throwable t) {
                failed("onConnectionLost", t);
            }
        }
    }

    @Override
    public void onReconnected() {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onReconnected();
            } catch (Throwable t) {
                failed("onReconnected", t);
            }
        }
    }

    @Override
    public void onStateChanged(int state) {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onStateChanged(state);
            } catch (Throwable t) {
                failed("onStateChanged", t);
            }
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onEnabledChanged(enabled);
            } catch (Throwable t) {
                failed("onEnabledChanged", t);
            }
        }
    }

    @Override
    public void onMessageReceived(oblafen.EndUserMessage msg) {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onMessageReceived(msg);
            } catch (Throwable t) {
                failed("onMessageReceived", t);
            }
        }
    }

    @Override
    public void onConfirmationRequest(oblafen.EndUserConfirmation msg) {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onConfirmationRequest(msg);
            } catch (Throwable t) {
                failed("onConfirmationRequest", t);
            }
        }
    }

    @Override
    public void onFailure(int type, String msg) {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onFailure(type, msg);
            } catch (Throwable t) {
                failed("onFailure", t);
            }
        }
    }

    @Override
    public void onFailureDetails(int type, String errorCode, String details) {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onFailureDetails(type, errorCode, details);
            } catch (Throwable t) {
                failed("onFailureDetails", t);
            }
        }
    }

    @Override
    public void onUserAction(int actionId) {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onUserAction(actionId);
            } catch (Throwable t) {
                failed("onUserAction", t);
            }
        }
    }

    @Override
    public void onMessage(String event) {
        for (oblafen.OblafenClientListener l : snapshot(clientListeners, new oblafen.OblafenClientListener[0])) {
            try {
                l.onMessage(event);
            } catch (Throwable t) {
                failed("onMessage", t);
            }
        }
    }

    @Override
    public void onBuddyListUpdated() {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onBuddyListUpdated();
            } catch (Throwable t) {
                failed("onBuddyListUpdated", t);
            }
        }
    }

    @Override
    public void onBuddiesChanged(oblafen.buddylist.Buddy[] buddies) {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onBuddiesChanged(buddies);
            } catch (Throwable t) {
                failed("onBuddiesChanged", t);
            }
        }
    }

    @Override
    public void onGotPresenceFromHardstate() {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onGotPresenceFromHardstate();
            } catch (Throwable t) {
                failed("onGotPresenceFromHardstate", t);
            }
        }
    }

    @Override
    public void onConfigurationChanged() {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onConfigurationChanged();
            } catch (Throwable t) {
                failed("onConfigurationChanged", t);
            }
        }
    }

    @Override
    public void onServiceCapsUpdated(boolean isMyself, oblafen.Uri uri, int serviceCaps) {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onServiceCapsUpdated(isMyself, uri, serviceCaps);
            } catch (Throwable t) {
                failed("onServiceCapsUpdated", t);
            }
        }
    }

    @Override
    public void onDiscoverUserNetworkFinished(String uri, boolean success, boolean later, String network) {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onDiscoverUserNetworkFinished(uri, success, later, network);
            } catch (Throwable t) {
                failed("onDiscoverUserNetworkFinished", t);
            }
        }
    }

    @Override
    public void onWatcherUpdate(oblafen.buddylist.Watcher[] watchers) {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onWatcherUpdate(watchers);
            } catch (Throwable t) {
                failed("onWatcherUpdate", t);
            }
        }
    }

    @Override
    public void onSNContactList(oblafen.buddylist.BuddyList contactList) {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onSNContactList(contactList);
            } catch (Throwable t) {
                failed("onSNContactList", t);
            }
        }
    }

    @Override
    public void onRequestSNContactListFailed() {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onRequestSNContactListFailed();
            } catch (Throwable t) {
                failed("onRequestSNContactListFailed", t);
            }
        }
    }

    @Override
    public void onSubmitSNContactList(boolean success) {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onSubmitSNContactList(success);
            } catch (Throwable t) {
                failed("onSubmitSNContactList", t);
            }
        }
    }

    @Override
    public void onSNCmdResponse(int cmdId, String response, String group) {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onSNCmdResponse(cmdId, response, group);
            } catch (Throwable t) {
                failed("onSNCmdResponse", t);
            }
        }
    }

    @Override
    public void onSNCmdFailure(int cmdId, String response) {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onSNCmdFailure(cmdId, response);
            } catch (Throwable t) {
                failed("onSNCmdFailure", t);
            }
        }
    }

    @Override
    public void onSnsEvent(int eventType, int eventCode, String extra) {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onSnsEvent(eventType, eventCode, extra);
            } catch (Throwable t) {
                failed("onSnsEvent", t);
            }
        }
    }

    @Override
    public void onXdmsOperationResult(int cmdId, boolean success) {
        for (oblafen.buddylist.BuddyListListener l : snapshot(buddyListListeners, new oblafen.buddylist.BuddyListListener[0])) {
            try {
                l.onXdmsOperationResult(cmdId, success);
            } catch (Throwable t) {
                failed("onXdmsOperationResult", t);
            }
        }
    }

    @Override
    public boolean onNewHistoryEntry(oblafen.history.HistoryEntry entry) {
        boolean result = false;
        for (oblafen.history.HistoryListener l : snapshot(historyListeners, new oblafen.history.HistoryListener[0])) {
            try {
                result |= l.onNewHistoryEntry(entry);
            } catch (Throwable t) {
                failed("onNewHistoryEntry", t);
            }
        }
        return result;
    }

    @Override
    public void onHistoryEntryUpdated(oblafen.history.HistoryEntry entry) {
        for (oblafen.history.HistoryListener l : snapshot(historyListeners, new oblafen.history.HistoryListener[0])) {
            try {
                l.onHistoryEntryUpdated(entry);
            } catch (Throwable t) {
                failed("onHistoryEntryUpdated", t);
            }
        }
    }

    @Override
    public void onGroupChatEntryUpdated(oblafen.history.GroupChatEntry entry) {
        for (oblafen.history.HistoryListener l : snapshot(historyListeners, new oblafen.history.HistoryListener[0])) {
            try {
                l.onGroupChatEntryUpdated(entry);
            } catch (Throwable t) {
                failed("onGroupChatEntryUpdated", t);
            }
        }
    }

    @Override
    public void onNewVoicemail(int number) {
        for (oblafen.voicemail.VoicemailListener l : snapshot(voicemailListeners, new oblafen.voicemail.VoicemailListener[0])) {
            try {
                l.onNewVoicemail(number);
            } catch (Throwable t) {
                failed("onNewVoicemail", t);
            }
        }
    }

    @Override
    public void onInstantMessageReceived(String remoteUri, String subject, String contentType, byte[] content, String contentDispositionHeader, java.util.Map params) {
        for (oblafen.im.InstantMessageListener l : snapshot(instantMessageListeners, new oblafen.im.InstantMessageListener[0])) {
            try {
                l.onInstantMessageReceived(remoteUri, subject, contentType, content, contentDispositionHeader, params);
            } catch (Throwable t) {
                failed("onInstantMessageReceived", t);
            }
        }
    }

    @Override
    public void onInstantMessageSentConfirmation(String msgId, boolean failed, int code, String response) {
        for (oblafen.im.InstantMessageListener l : snapshot(instantMessageListeners, new oblafen.im.InstantMessageListener[0])) {
            try {
                l.onInstantMessageSentConfirmation(msgId, failed, code, response);
            } catch (Throwable t) {
                failed("onInstantMessageSentConfirmation", t);
            }
        }
    }

    @Override
    public void onPendingVoicemailIndicator(int vmCount, String uri) {
        for (oblafen.im.InstantMessageListener l : snapshot(instantMessageListeners, new oblafen.im.InstantMessageListener[0])) {
            try {
                l.onPendingVoicemailIndicator(vmCount, uri);
            } catch (Throwable t) {
                failed("onPendingVoicemailIndicator", t);
            }
        }
    }

    @Override
    public void onWhiteboardSessionReceived(oblafen.whiteboard.WhiteboardSession session) {
        for (oblafen.whiteboard.WhiteboardListener l : snapshot(whiteboardListeners, new oblafen.whiteboard.WhiteboardListener[0])) {
            try {
                l.onWhiteboardSessionReceived(session);
            } catch (Throwable t) {
                failed("onWhiteboardSessionReceived", t);
            }
        }
    }

    @Override
    public void onIncomingFileTransfer(String ftId) {
        for (oblafen.ft2.FileTransferListener l : snapshot(fileTransferListeners, new oblafen.ft2.FileTransferListener[0])) {
            try {
                l.onIncomingFileTransfer(ftId);
            } catch (Throwable t) {
                failed("onIncomingFileTransfer", t);
            }
        }
    }

    @Override
    public void onFileTransferStateChanged(String ftId) {
        for (oblafen.ft2.FileTransferListener l : snapshot(fileTransferListeners, new oblafen.ft2.FileTransferListener[0])) {
            try {
                l.onFileTransferStateChanged(ftId);
            } catch (Throwable t) {
                failed("onFileTransferStateChanged", t);
            }
        }
    }

    @Override
    public void onFileTransferProgress(String ftId, double progress) {
        for (oblafen.ft2.FileTransferListener l : snapshot(fileTransferListeners, new oblafen.ft2.FileTransferListener[0])) {
            try {
                l.onFileTransferProgress(ftId, progress);
            } catch (Throwable t) {
                failed("onFileTransferProgress", t);
            }
        }
    }

    @Override
    public void onFileTransferComplete(String ftId, boolean success, int code) {
        for (oblafen.ft2.FileTransferListener l : snapshot(fileTransferListeners, new oblafen.ft2.FileTransferListener[0])) {
            try {
                l.onFileTransferComplete(ftId, success, code);
            } catch (Throwable t) {
                failed("onFileTransferComplete", t);
            }
        }
    }

    @Override
    public void onFileTransferFailed(String ftId) {
        for (oblafen.ft2.FileTransferListener l : snapshot(fileTransferListeners, new oblafen.ft2.FileTransferListener[0])) {
            try {
                l.onFileTransferFailed(ftId);
            } catch (Throwable t) {
                failed("onFileTransferFailed", t);
            }
        }
    }

    @Override
    public void onLocationShareReceived(oblafen.ft2.LocationShareInfo info) {
        for (oblafen.ft2.FileTransferListener l : snapshot(fileTransferListeners, new oblafen.ft2.FileTransferListener[0])) {
            try {
                l.onLocationShareReceived(info);
            } catch (Throwable t) {
                failed("onLocationShareReceived", t);
            }
        }
    }

    @Override
    public void onLocationPullReceived(String fromUri, String toUri) {
        for (oblafen.ft2.FileTransferListener l : snapshot(fileTransferListeners, new oblafen.ft2.FileTransferListener[0])) {
            try {
                l.onLocationPullReceived(fromUri, toUri);
            } catch (Throwable t) {
                failed("onLocationPullReceived", t);
            }
        }
    }

    @Override
    public void onIncomingChatSession(String sessionId, boolean autoAccept) {
        for (oblafen.im.SessionListener l : snapshot(imSessionListeners, new oblafen.im.SessionListener[0])) {
            try {
                l.onIncomingChatSession(sessionId, autoAccept);
            } catch (Throwable t) {
                failed("onIncomingChatSession", t);
            }
        }
    }

    @Override
    public void onSessionStateChanged(String sessionId, boolean multiparty, int state) {
        for (oblafen.im.SessionListener l : snapshot(imSessionListeners, new oblafen.im.SessionListener[0])) {
            try {
                l.onSessionStateChanged(sessionId, multiparty, state);
            } catch (Throwable t) {
                failed("onSessionStateChanged", t);
            }
        }
    }

    @Override
    public void onParticipantsUpdate(String sessionId, oblafen.im.IMParticipant[] participants) {
        for (oblafen.im.SessionListener l : snapshot(imSessionListeners, new oblafen.im.SessionListener[0])) {
            try {
                l.onParticipantsUpdate(sessionId, participants);
            } catch (Throwable t) {
                failed("onParticipantsUpdate", t);
            }
        }
    }

    @Override
    public void onInstantMessageReceived(String remoteUri, boolean oneToOne, String displayName, String sessionId, byte[] content, String contentType) {
        for (oblafen.im.SessionListener l : snapshot(imSessionListeners, new oblafen.im.SessionListener[0])) {
            try {
                l.onInstantMessageReceived(remoteUri, oneToOne, displayName, sessionId, content, contentType);
            } catch (Throwable t) {
                failed("onInstantMessageReceived", t);
            }
        }
    }

    @Override
    public void onInstantMessageSuccessful(String messageId, String remoteUri) {
        for (oblafen.im.SessionListener l : snapshot(imSessionListeners, new oblafen.im.SessionListener[0])) {
            try {
                l.onInstantMessageSuccessful(messageId, remoteUri);
            } catch (Throwable t) {
                failed("onInstantMessageSuccessful", t);
            }
        }
    }

    @Override
    public void onInstantMessageFailed(String messageId, String remoteUri, int errorCode, String reason) {
        for (oblafen.im.SessionListener l : snapshot(imSessionListeners, new oblafen.im.SessionListener[0])) {
            try {
                l.onInstantMessageFailed(messageId, remoteUri, errorCode, reason);
            } catch (Throwable t) {
                failed("onInstantMessageFailed", t);
            }
        }
    }

    @Override
    public void onVideoShareStateChanged(boolean shared, int localVideoShared) {
        for (oblafen.call.VideoShareListener l : snapshot(videoShareListeners, new oblafen.call.VideoShareListener[0])) {
            try {
                l.onVideoShareStateChanged(shared, localVideoShared);
            } catch (Throwable t) {
                failed("onVideoShareStateChanged", t);
            }
        }
    }

    @Override
    public void onRemoteIsRecording(boolean recording) {
        for (oblafen.call.VideoShareListener l : snapshot(videoShareListeners, new oblafen.call.VideoShareListener[0])) {
            try {
                l.onRemoteIsRecording(recording);
            } catch (Throwable t) {
                failed("onRemoteIsRecording", t);
            }
        }
    }

    @Override
    public void onCallHealthChanged(int videoHealth) {
        for (oblafen.call.VideoShareListener l : snapshot(videoShareListeners, new oblafen.call.VideoShareListener[0])) {
            try {
                l.onCallHealthChanged(videoHealth);
            } catch (Throwable t) {
                failed("onCallHealthChanged", t);
            }
        }
    }

    @Override
    public void onTelephonyStateChanged(int s) {
        for (oblafen.telephony.TelephonyServiceListener l : snapshot(telephonyListeners, new oblafen.telephony.TelephonyServiceListener[0])) {
            try {
                l.onTelephonyStateChanged(s);
            } catch (Throwable t) {
                failed("onTelephonyStateChanged", t);
            }
        }
    }

    @Override
    public void onCallDiverted(String elementName, String identity, String state) {
        for (oblafen.telephony.TelephonyServiceListener l : snapshot(telephonyListeners, new oblafen.telephony.TelephonyServiceListener[0])) {
            try {
                l.onCallDiverted(elementName, identity, state);
            } catch (Throwable t) {
                failed("onCallDiverted", t);
            }
        }
    }

    @Override
    public void onCallReplaced() {
        for (oblafen.telephony.TelephonyServiceListener l : snapshot(telephonyListeners, new oblafen.telephony.TelephonyServiceListener[0])) {
            try {
                l.onCallReplaced();
            } catch (Throwable t) {
                failed("onCallReplaced", t);
            }
        }
    }

    @Override
    public void onRemoteCallStateChanged() {
        for (oblafen.telephony.TelephonyServiceListener l : snapshot(telephonyListeners, new oblafen.telephony.TelephonyServiceListener[0])) {
            try {
                l.onRemoteCallStateChanged();
            } catch (Throwable t) {
                failed("onRemoteCallStateChanged", t);
            }
        }
    }

    @Override
    public void onDeviceFound() {
        for (oblafen.provisioning.ProvisioningListener l : snapshot(provisioningListeners, new oblafen.provisioning.ProvisioningListener[0])) {
            try {
                l.onDeviceFound();
            } catch (Throwable t) {
                failed("onDeviceFound", t);
            }
        }
    }

    @Override
    public void onProvisioningRequestReceived(oblafen.provisioning.ProvisioningDevice device) {
        for (oblafen.provisioning.ProvisioningListener l : snapshot(provisioningListeners, new oblafen.provisioning.ProvisioningListener[0])) {
            try {
                l.onProvisioningRequestReceived(device);
            } catch (Throwable t) {
                failed("onProvisioningRequestReceived", t);
            }
        }
    }

    @Override
    public void onProvisioningRequestCanceled(oblafen.provisioning.ProvisioningDevice device) {
        for (oblafen.provisioning.ProvisioningListener l : snapshot(provisioningListeners, new oblafen.provisioning.ProvisioningListener[0])) {
            try {
                l.onProvisioningRequestCanceled(device);
            } catch (Throwable t) {
                failed("onProvisioningRequestCanceled", t);
            }
        }
    }

    @Override
    public void onProvisioningComplete() {
        for (oblafen.provisioning.ProvisioningListener l : snapshot(provisioningListeners, new oblafen.provisioning.ProvisioningListener[0])) {
            try {
                l.onProvisioningComplete();
            } catch (Throwable t) {
                failed("onProvisioningComplete", t);
            }
        }
    }

    @Override
    public void onProvisioningFailed(int reason) {
        for (oblafen.provisioning.ProvisioningListener l : snapshot(provisioningListeners, new oblafen.provisioning.ProvisioningListener[0])) {
            try {
                l.onProvisioningFailed(reason);
            } catch (Throwable t) {
                failed("onProvisioningFailed", t);
            }
        }
    }

    @Override
    public void onSMSProvisioningStepChanged(int step) {
        for (oblafen.provisioning.ProvisioningListener l : snapshot(provisioningListeners, new oblafen.provisioning.ProvisioningListener[0])) {
            try {
                l.onSMSProvisioningStepChanged(step);
            } catch (Throwable t) {
                failed("onSMSProvisioningStepChanged", t);
            }
        }
    }

    @Override
    public void onAvatarUpdated(String uri) {
        for (oblafen.contacts.ContactsListener l : snapshot(contactsListeners, new oblafen.contacts.ContactsListener[0])) {
            try {
                l.onAvatarUpdated(uri);
            } catch (Throwable t) {
                failed("onAvatarUpdated", t);
            }
        }
    }

    @Override
    public void onPerformAddressBookSync() {
        for (oblafen.contacts.ContactsListener l : snapshot(contactsListeners, new oblafen.contacts.ContactsListener[0])) {
            try {
                l.onPerformAddressBookSync();
            } catch (Throwable t) {
                failed("onPerformAddressBookSync", t);
            }
        }
    }

    @Override
    public void onPollingContactsStatusChanged(int state) {
        for (oblafen.contacts.ContactsListener l : snapshot(contactsListeners, new oblafen.contacts.ContactsListener[0])) {
            try {
                l.onPollingContactsStatusChanged(state);
            } catch (Throwable t) {
                failed("onPollingContactsStatusChanged", t);
            }
        }
    }

    @Override
    public void onSessionReceived(String sessionId, String serviceId, String from) {
        for (oblafen.session.SessionServiceListener l : snapshot(sessionServiceListeners, new oblafen.session.SessionServiceListener[0])) {
            try {
                l.onSessionReceived(sessionId, serviceId, from);
            } catch (Throwable t) {
                failed("onSessionReceived", t);
            }
        }
    }

    @Override
    public void onSessionStateChanged(String sessionId, int state) {
        for (oblafen.session.SessionServiceListener l : snapshot(sessionServiceListeners, new oblafen.session.SessionServiceListener[0])) {
            try {
                l.onSessionStateChanged(sessionId, state);
            } catch (Throwable t) {
                failed("onSessionStateChanged", t);
            }
        }
    }

    @Override
    public void onSessionDataReceived(String sessionId, String from, byte[] data) {
        for (oblafen.session.SessionServiceListener l : snapshot(sessionServiceListeners, new oblafen.session.SessionServiceListener[0])) {
            try {
                l.onSessionDataReceived(sessionId, from, data);
            } catch (Throwable t) {
                failed("onSessionDataReceived", t);
            }
        }
    }

    @Override
    public void onSessionBigDataReceived(String sessionId, String from, String path) {
        for (oblafen.session.SessionServiceListener l : snapshot(sessionServiceListeners, new oblafen.session.SessionServiceListener[0])) {
            try {
                l.onSessionBigDataReceived(sessionId, from, path);
            } catch (Throwable t) {
                failed("onSessionBigDataReceived", t);
            }
        }
    }

    @Override
    public void onNewGroupChat(String localId, String conversationId, String[] participants, int status) {
        for (oblafen.chat.RcsGroupChatListener l : snapshot(groupChatListeners, new oblafen.chat.RcsGroupChatListener[0])) {
            try {
                l.onNewGroupChat(localId, conversationId, participants, status);
            } catch (Throwable t) {
                failed("onNewGroupChat", t);
            }
        }
    }

    @Override
    public void onGroupMessage(String messageId, String conversationId, String contributionId, String contentType, String text, int chunks) {
        for (oblafen.chat.RcsGroupChatListener l : snapshot(groupChatListeners, new oblafen.chat.RcsGroupChatListener[0])) {
            try {
                l.onGroupMessage(messageId, conversationId, contributionId, contentType, text, chunks);
            } catch (Throwable t) {
                failed("onGroupMessage", t);
            }
        }
    }

    @Override
    public void onChatMessageSucceeded(String messageId, String conversationId) {
        for (oblafen.chat.RcsGroupChatListener l : snapshot(groupChatListeners, new oblafen.chat.RcsGroupChatListener[0])) {
            try {
                l.onChatMessageSucceeded(messageId, conversationId);
            } catch (Throwable t) {
                failed("onChatMessageSucceeded", t);
            }
        }
    }

    @Override
    public void onChatMessageFailed(String messageId, String conversationId, int errorCode) {
        for (oblafen.chat.RcsGroupChatListener l : snapshot(groupChatListeners, new oblafen.chat.RcsGroupChatListener[0])) {
            try {
                l.onChatMessageFailed(messageId, conversationId, errorCode);
            } catch (Throwable t) {
                failed("onChatMessageFailed", t);
            }
        }
    }

    @Override
    public void onComposing(String conversationId, String[] composers) {
        for (oblafen.chat.RcsGroupChatListener l : snapshot(groupChatListeners, new oblafen.chat.RcsGroupChatListener[0])) {
            try {
                l.onComposing(conversationId, composers);
            } catch (Throwable t) {
                failed("onComposing", t);
            }
        }
    }

    @Override
    public void onConnectivityChange(String conversationId, int state) {
        for (oblafen.chat.RcsGroupChatListener l : snapshot(groupChatListeners, new oblafen.chat.RcsGroupChatListener[0])) {
            try {
                l.onConnectivityChange(conversationId, state);
            } catch (Throwable t) {
                failed("onConnectivityChange", t);
            }
        }
    }

    @Override
    public void onParticipantChange(String conversationId, String uri, int change, int state) {
        for (oblafen.chat.RcsGroupChatListener l : snapshot(groupChatListeners, new oblafen.chat.RcsGroupChatListener[0])) {
            try {
                l.onParticipantChange(conversationId, uri, change, state);
            } catch (Throwable t) {
                failed("onParticipantChange", t);
            }
        }
    }

    @Override
    public void onCallComposerSessionChanged(String sessionId, int sessionState) {
        for (oblafen.callsharing.CallSharingListener l : snapshot(callSharingListeners, new oblafen.callsharing.CallSharingListener[0])) {
            try {
                l.onCallComposerSessionChanged(sessionId, sessionState);
            } catch (Throwable t) {
                failed("onCallComposerSessionChanged", t);
            }
        }
    }

    @Override
    public void onLiveMediaFileIncoming(String sessionId, String fileFqn, String mimeType, String contributionId) {
        for (oblafen.callsharing.CallSharingListener l : snapshot(callSharingListeners, new oblafen.callsharing.CallSharingListener[0])) {
            try {
                l.onLiveMediaFileIncoming(sessionId, fileFqn, mimeType, contributionId);
            } catch (Throwable t) {
                failed("onLiveMediaFileIncoming", t);
            }
        }
    }

    @Override
    public void onTextNoteReceived(String sessionId, String text) {
        for (oblafen.callsharing.CallSharingListener l : snapshot(callSharingListeners, new oblafen.callsharing.CallSharingListener[0])) {
            try {
                l.onTextNoteReceived(sessionId, text);
            } catch (Throwable t) {
                failed("onTextNoteReceived", t);
            }
        }
    }

    @Override
    public void onVoiceNoteReceived(String sessionId, String fileUri) {
        for (oblafen.callsharing.CallSharingListener l : snapshot(callSharingListeners, new oblafen.callsharing.CallSharingListener[0])) {
            try {
                l.onVoiceNoteReceived(sessionId, fileUri);
            } catch (Throwable t) {
                failed("onVoiceNoteReceived", t);
            }
        }
    }

    @Override
    public void onCallInfoReceived(String sessionId, android.os.Bundle info) {
        for (oblafen.callsharing.CallSharingListener l : snapshot(callSharingListeners, new oblafen.callsharing.CallSharingListener[0])) {
            try {
                l.onCallInfoReceived(sessionId, info);
            } catch (Throwable t) {
                failed("onCallInfoReceived", t);
            }
        }
    }

    @Override
    public void onLiveCommandReceived(String sessionId, String commandId, String commandName) {
        for (oblafen.callsharing.CallSharingListener l : snapshot(callSharingListeners, new oblafen.callsharing.CallSharingListener[0])) {
            try {
                l.onLiveCommandReceived(sessionId, commandId, commandName);
            } catch (Throwable t) {
                failed("onLiveCommandReceived", t);
            }
        }
    }

    @Override
    public void onMediaFileProgress(String contributionId, int progressOfTotal) {
        for (oblafen.callsharing.CallSharingListener l : snapshot(callSharingListeners, new oblafen.callsharing.CallSharingListener[0])) {
            try {
                l.onMediaFileProgress(contributionId, progressOfTotal);
            } catch (Throwable t) {
                failed("onMediaFileProgress", t);
            }
        }
    }

    @Override
    public void onMediaFileStateChanged(String callId, String mediaTag, int state, int reason) {
        for (oblafen.callsharing.CallSharingListener l : snapshot(callSharingListeners, new oblafen.callsharing.CallSharingListener[0])) {
            try {
                l.onMediaFileStateChanged(callId, mediaTag, state, reason);
            } catch (Throwable t) {
                failed("onMediaFileStateChanged", t);
            }
        }
    }

    @Override
    public void onSettingChanged(String key, String value) {
        for (com.oblafen.service.controller.SettingsChangeListener l : snapshot(settingsListeners, new com.oblafen.service.controller.SettingsChangeListener[0])) {
            try {
                l.onSettingChanged(key, value);
            } catch (Throwable t) {
                failed("onSettingChanged", t);
            }
        }
    }
}
