// Part of the libBeamMeTo stand-in (see ImsEngine): one-to-one chat, pager messages, SMS over IP
// and IM sessions. A message to an online party is accepted (sent), then delivered; the party
// keeps the text. Blocked URIs are kept by the engine.
package com.meldevo.standin.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Chat {

    /** IMDN dispositions as the app reads them. */
    static final int DELIVERED = 1;
    static final int DISPLAYED = 128;

    static final Set<String> blocked = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    static final Set<String> openChats = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Which party each sent message went to, by message id (for displayed notices). */
    static final Map<String, String> sentTo = new ConcurrentHashMap<String, String>();
    /** IM sessions by id. */
    static final Map<String, Object> imSessions = new ConcurrentHashMap<String, Object>();

    private Chat() {
    }

    static void reset() {
        blocked.clear();
        openChats.clear();
        sentTo.clear();
        imSessions.clear();
        sessionMembers.clear();
    }

    /** Sends a chat text; the outcome reaches the "chat" service's callbacks. */
    static String send(ImsEngine engine, String peerName, String remoteUri, String text, boolean rcs) {
        final String msgId = engine.newId("msg");
        final Network network = engine.network;
        engine.post(() -> {
            Object service = engine.peer(peerName);
            if (service == null) {
                return;
            }
            Network.Party p = network.reachable(remoteUri);
            if (p == null) {
                if (rcs) {
                    ImsEngine.invoke(service, "onInstantMessageFailed", msgId, 404, "Not Found");
                } else {
                    ImsEngine.invoke(service, "onInstantMessageFailed", remoteUri, msgId, 404, "Not Found");
                }
                return;
            }
            p.messages.add(text);
            sentTo.put(msgId, p.uri);
            if (rcs) {
                ImsEngine.invoke(service, "onInstantMessageSuccessful", msgId);
                ImsEngine.invoke(service, "onDispositionNotification", msgId, p.uri, (String) null, DELIVERED);
            } else {
                ImsEngine.invoke(service, "onInstantMessageSuccessful", remoteUri, msgId);
            }
        });
        return msgId;
    }

    static String incoming(ImsEngine engine, Network.Party from, String text) {
        final String msgId = engine.newId("msg");
        engine.post(() -> {
            Object chat = engine.peer("chat");
            if (chat != null) {
                boolean junk = isBlocked(from.uri);
                ImsEngine.invoke(chat, "onInstantMessageReceived", msgId, from.uri, from.displayName,
                        text.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/plain;charset=UTF-8", DELIVERED | DISPLAYED,
                        System.currentTimeMillis(), junk);
            }
        });
        return msgId;
    }

    static void composing(ImsEngine engine, Network.Party from, boolean composing) {
        engine.callback("chat", "onIsComposingUpdate", from.uri, from.displayName, composing);
    }

    static void displayed(ImsEngine engine, Network.Party by, String msgId) {
        if (Uris.sameUser(by.uri, sentTo.get(msgId))) {
            engine.callback("chat", "onDispositionNotification", msgId, by.uri, (String) null, DISPLAYED);
        }
    }

    static boolean isBlocked(String uri) {
        for (String b : blocked) {
            if (Uris.sameUser(b, uri)) {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------------------- IM sessions

    /** A new session object of the app (IMSessionImpl), set up as the engine knows it. */
    static Object newSession(ImsEngine engine, String remoteUri, String[] participants, String subject, boolean group) {
        Object session = ImsEngine.create("com.meldevo.oblafen.im.IMSessionImpl");
        String id = engine.newId("im");
        ImsEngine.setField(session, "sessionId", id);
        ImsEngine.setField(session, "remoteUri", remoteUri);
        Network.Party p = engine.network.find(remoteUri);
        ImsEngine.setField(session, "remoteDisplayName", p == null ? null : p.displayName);
        ImsEngine.setField(session, "subject", subject);
        ImsEngine.setField(session, "isGroupChat", group);
        imSessions.put(id, session);
        List<String> members = new ArrayList<String>();
        if (remoteUri != null) {
            members.add(remoteUri);
        }
        if (participants != null) {
            for (String u : participants) {
                if (u != null && !members.contains(u)) {
                    members.add(u);
                }
            }
        }
        sessionMembers.put(id, members);
        return session;
    }

    static final Map<String, List<String>> sessionMembers = new ConcurrentHashMap<String, List<String>>();

    /** Brings an outgoing session up once every member it invites can be reached. */
    static void connect(ImsEngine engine, Object session) {
        String id = (String) ImsEngine.field(session, "sessionId");
        engine.post(() -> {
            List<String> joined = new ArrayList<String>();
            for (String u : sessionMembers.get(id)) {
                Network.Party p = engine.network.reachable(u);
                if (p != null && p.accepts) {
                    joined.add(p.uri);
                }
            }
            if (joined.isEmpty()) {
                ImsEngine.invoke(session, "onStateChanged", 2);
            } else {
                ImsEngine.invoke(session, "onStateChanged", 1);
                ImsEngine.invoke(session, "onParticipantsUpdate", (Object) joined.toArray(new String[0]));
            }
        });
    }
}
