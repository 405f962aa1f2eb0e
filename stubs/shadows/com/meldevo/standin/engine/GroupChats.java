// Part of the libBeamMeTo stand-in (see ImsEngine): RCS group chats (conference focus). Invited
// parties that are online and accept join; a message is sent to the joined members and each
// delivers it. A chat another party starts is joined by the stack itself under auto-accept (the
// provisioned RCS.AUTO_ACCEPT_GROUP_CHAT is not "0") and handed to the app as an adopted session;
// otherwise it waits as an invitation until the app accepts it.
package com.meldevo.standin.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class GroupChats {

    /** Connectivity states as the app reads them. */
    static final int DISCONNECTED = 0;
    static final int CONNECTING = 1;
    static final int CONNECTED = 2;

    /** Participant changes: 0 joined, 1 left. */
    static final int JOINED = 0;
    static final int LEFT = 1;

    /** Message states. */
    static final int MSG_ERROR = -1;
    static final int MSG_SENDING = 2;
    static final int MSG_SENT = 3;

    static final class Group {
        final String id;
        String subject;
        String myDisplayName;
        volatile int state = CONNECTING;
        final List<String> members = new CopyOnWriteArrayList<String>();
        /** The members typing now, in the order they started. */
        final CopyOnWriteArrayList<String> composers = new CopyOnWriteArrayList<String>();

        Group(String id) {
            this.id = id;
        }
    }

    static final Map<String, Group> groups = new ConcurrentHashMap<String, Group>();

    private GroupChats() {
    }

    static void reset() {
        groups.clear();
    }

    static String create(ImsEngine engine, String[] participants, Map headers) {
        Object cidHeader = headers == null ? null : headers.get("ContributionId");
        Group g = new Group(cidHeader != null ? cidHeader.toString() : engine.newId("gc"));
        Object subject = headers == null ? null : headers.get("Subject");
        g.subject = subject == null ? null : subject.toString();
        groups.put(g.id, g);
        engine.post(() -> {
            call(engine, "onConnectivityChange", g.id, CONNECTING);
            // The invited parties join after a network round trip, not before the request that
            // invited them has returned.
            if (!Sessions.roundTrip()) {
                return;
            }
            if (participants != null) {
                for (String uri : participants) {
                    join(engine, g, uri);
                }
            }
            g.state = g.members.isEmpty() ? DISCONNECTED : CONNECTED;
            call(engine, "onConnectivityChange", g.id, g.state);
        });
        return g.id;
    }

    private static void join(ImsEngine engine, Group g, String uri) {
        Network.Party p = engine.network.reachable(uri);
        if (p != null && p.accepts && !g.members.contains(p.uri)) {
            g.members.add(p.uri);
            call(engine, "onParticipantChange", g.id, p.uri, JOINED, 0);
        }
    }

    static void addParticipants(ImsEngine engine, String cid, String[] uris) {
        Group g = groups.get(cid);
        if (g != null && uris != null) {
            engine.post(() -> {
                for (String u : uris) {
                    join(engine, g, u);
                }
                if (g.state != CONNECTED && !g.members.isEmpty()) {
                    g.state = CONNECTED;
                    call(engine, "onConnectivityChange", g.id, CONNECTED);
                }
            });
        }
    }

    static String send(ImsEngine engine, String cid, String content, String contentType) {
        String msgId = engine.newId("gmsg");
        Group g = groups.get(cid);
        engine.post(() -> {
            call(engine, "onChatMessageState", cid, msgId, MSG_SENDING);
            if (g == null || g.state != CONNECTED) {
                call(engine, "onChatMessageState", cid, msgId, MSG_ERROR);
                return;
            }
            call(engine, "onChatMessageState", cid, msgId, MSG_SENT);
            for (String m : g.members) {
                Network.Party p = engine.network.reachable(m);
                if (p != null) {
                    p.messages.add(content);
                    call(engine, "onChatImdnReceived", cid, msgId, p.uri, Chat.DELIVERED);
                }
            }
        });
        return msgId;
    }

    static void leave(ImsEngine engine, String cid) {
        Group g = groups.get(cid);
        if (g != null) {
            g.state = DISCONNECTED;
            groups.remove(cid);
            engine.post(() -> call(engine, "onConnectivityChange", cid, DISCONNECTED));
        }
    }

    static void accept(ImsEngine engine, String cid) {
        Group g = groups.get(cid);
        if (g != null) {
            engine.post(() -> {
                g.state = CONNECTED;
                call(engine, "onConnectivityChange", cid, CONNECTED);
            });
        }
    }

    static Object info(String cid) {
        Group g = groups.get(cid);
        if (g == null) {
            return null;
        }
        Object info = ImsEngine.create("oblafen.chat.RcsGroupChatInfo");
        ImsEngine.setField(info, "contributionId", g.id);
        ImsEngine.setField(info, "subject", g.subject);
        ImsEngine.setField(info, "myDisplayName", g.myDisplayName);
        ImsEngine.setField(info, "connectivityState", g.state);
        try {
            Class<?> pc = Class.forName("oblafen.chat.RcsGroupChatParticipant", true, GroupChats.class.getClassLoader());
            Object parts = java.lang.reflect.Array.newInstance(pc, g.members.size());
            for (int i = 0; i < g.members.size(); i++) {
                Object p = ImsEngine.create(pc.getName());
                ImsEngine.setField(p, "uri", g.members.get(i));
                ImsEngine.setField(p, "connectivityState", CONNECTED);
                java.lang.reflect.Array.set(parts, i, p);
            }
            ImsEngine.setField(info, "participants", parts);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return info;
    }

    static String[] all() {
        List<String> ids = new ArrayList<String>(groups.keySet());
        return ids.toArray(new String[0]);
    }

    static String incoming(ImsEngine engine, Network.Party inviter, String[] others, String subject) {
        Group g = new Group(engine.newId("gc"));
        g.subject = subject;
        g.members.add(inviter.uri);
        if (others != null) {
            for (String o : others) {
                Network.Party p = engine.network.find(o);
                g.members.add(p != null ? p.uri : o);
            }
        }
        groups.put(g.id, g);
        // Auto-accept is on unless the provisioned value is "0", as the app reads it.
        boolean autoAccept = !"0".equals(engine.getConfig("RCS.AUTO_ACCEPT_GROUP_CHAT"));
        engine.post(() -> {
            call(engine, "onNewGroupChat", g.id, inviter.uri, g.members.toArray(new String[0]), 0);
            if (autoAccept) {
                g.state = CONNECTED;
                call(engine, "onConnectivityChange", g.id, CONNECTED);
                adopt(engine, g, inviter);
            }
        });
        return g.id;
    }

    /** Hands the app the joined chat as its IM session (IMSessionImpl), adopted from no other session. */
    private static void adopt(ImsEngine engine, Group g, Network.Party inviter) {
        Object im = engine.peer("im");
        if (im == null) {
            return;
        }
        Object session = ImsEngine.create("com.meldevo.oblafen.im.IMSessionImpl");
        ImsEngine.setField(session, "sessionId", g.id);
        ImsEngine.setField(session, "remoteUri", inviter.uri);
        ImsEngine.setField(session, "remoteDisplayName", inviter.displayName);
        ImsEngine.setField(session, "subject", g.subject);
        ImsEngine.setField(session, "isGroupChat", true);
        ImsEngine.setField(session, "state", 1);
        Chat.imSessions.put(g.id, session);
        Chat.sessionMembers.put(g.id, g.members);
        ImsEngine.invoke(im, "onAdoptGroupChat", session, true, null);
        ImsEngine.invoke(session, "onParticipantsUpdate", (Object) g.members.toArray(new String[0]));
    }

    /** The focus relays a member's message to the local user once the user has joined the chat. */
    static String incomingMessage(ImsEngine engine, String cid, Network.Party from, String text) {
        String msgId = engine.newId("gmsg");
        engine.post(() -> {
            Group g = groups.get(cid);
            if (g != null && g.state == CONNECTED) {
                call(engine, "onGroupMessage", cid, from.uri, from.displayName, "text/plain", text, msgId,
                        Chat.DELIVERED | Chat.DISPLAYED);
            }
        });
        return msgId;
    }

    /** The focus drops a member who leaves and tells the local user. */
    static void memberLeaves(ImsEngine engine, String cid, Network.Party member) {
        engine.post(() -> {
            Group g = groups.get(cid);
            if (g != null && g.members.remove(member.uri)) {
                call(engine, "onParticipantChange", cid, member.uri, LEFT, 0);
            }
        });
    }

    /** A member starts or stops typing: the focus tells the local user who of its members types now. */
    static void memberComposing(ImsEngine engine, String cid, Network.Party member, boolean composing) {
        engine.post(() -> {
            Group g = groups.get(cid);
            if (g == null || g.state != CONNECTED || !g.members.contains(member.uri)
                    || !(composing ? g.composers.addIfAbsent(member.uri) : g.composers.remove(member.uri))) {
                return;
            }
            String[] uris = g.composers.toArray(new String[0]);
            String[] names = new String[uris.length];
            for (int i = 0; i < uris.length; i++) {
                Network.Party p = engine.network.find(uris[i]);
                names[i] = p != null && p.displayName != null ? p.displayName : "";
            }
            call(engine, "onComposing", cid, uris, names);
        });
    }

    private static void call(ImsEngine engine, String method, Object... args) {
        Object service = engine.peer("groupchat");
        if (service != null) {
            ImsEngine.invoke(service, method, args);
        }
    }
}
