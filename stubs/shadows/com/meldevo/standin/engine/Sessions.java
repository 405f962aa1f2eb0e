// Part of the libBeamMeTo stand-in (see ImsEngine): generic MSRP sessions by feature tag (sketch,
// whiteboard, chat bubbles). Invited parties that are online and accept join; data sent in a
// session reaches every joined party, which keeps it.
package com.meldevo.standin.engine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Sessions {

    static final String SKETCH_FEATURE_TAG = "application/vnd.summit.sketch.share";
    static final String WHITEBOARD_FEATURE_TAG = "application/vnd.summit.whiteboard";

    /** Session states as the app reads them: 1 invited, 3 active, 4 terminated. */
    static final int INVITED = 1;
    static final int ACTIVE = 3;
    static final int TERMINATED = 4;

    /** How long an answer from the other end takes to come back. */
    static final long ROUND_TRIP_MS = 300;

    /** Waits one network round trip; false when the engine was stopped meanwhile. */
    static boolean roundTrip() {
        try {
            Thread.sleep(ROUND_TRIP_MS);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    static final class Session {
        String id;
        String originator;
        String originatorName;
        String featureTag;
        volatile int state;
        final List<String> members = new CopyOnWriteArrayList<String>();
        final List<byte[]> sent = new CopyOnWriteArrayList<byte[]>();
    }

    static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    static final List<String> featureTags = new CopyOnWriteArrayList<String>();

    private Sessions() {
    }

    static void reset() {
        sessions.clear();
        featureTags.clear();
    }

    static String create(ImsEngine engine, String[] participants, String featureTag) {
        Session s = new Session();
        s.id = engine.newId("session");
        s.originator = engine.network.local.uri();
        s.featureTag = featureTag;
        s.state = INVITED;
        sessions.put(s.id, s);
        engine.post(() -> {
            // The invited parties answer after a network round trip, as the answer to an
            // invitation never comes back before the request that sent it has returned.
            if (!roundTrip()) {
                return;
            }
            if (participants != null) {
                for (String u : participants) {
                    Network.Party p = engine.network.reachable(u);
                    if (p != null && p.accepts) {
                        s.members.add(p.uri);
                    }
                }
            }
            s.state = s.members.isEmpty() ? TERMINATED : ACTIVE;
            if (s.state == TERMINATED) {
                sessions.remove(s.id);
            }
            call(engine, "onSessionStateChanged", s.id, s.state);
        });
        return s.id;
    }

    static void setState(ImsEngine engine, String id, int state) {
        Session s = sessions.get(id);
        if (s != null) {
            s.state = state;
            if (state == TERMINATED) {
                sessions.remove(id);
            }
            engine.post(() -> call(engine, "onSessionStateChanged", id, state));
        }
    }

    static void send(String id, byte[] data) {
        Session s = sessions.get(id);
        if (s != null && s.state == ACTIVE) {
            s.sent.add(data);
        }
    }

    static Object info(String id) {
        Session s = sessions.get(id);
        if (s == null) {
            return null;
        }
        Object info = ImsEngine.create("oblafen.session.SessionInfo");
        ImsEngine.setField(info, "sessionId", s.id);
        ImsEngine.setField(info, "originatorUri", s.originator);
        ImsEngine.setField(info, "originatorDisplayName", s.originatorName);
        ImsEngine.setField(info, "featureTag", s.featureTag);
        ImsEngine.setField(info, "participants", s.members.toArray(new String[0]));
        ImsEngine.setField(info, "state", s.state);
        return info;
    }

    static String incoming(ImsEngine engine, Network.Party from, String featureTag) {
        Session s = new Session();
        s.id = engine.newId("session");
        s.originator = from.uri;
        s.originatorName = from.displayName;
        s.featureTag = featureTag;
        s.state = INVITED;
        s.members.add(from.uri);
        sessions.put(s.id, s);
        engine.post(() -> call(engine, "onSessionReceived", s.id, from.uri, featureTag));
        return s.id;
    }

    static void incomingWhiteboard(ImsEngine engine, Network.Party from) {
        incoming(engine, from, WHITEBOARD_FEATURE_TAG);
    }

    /** A party in the session sends data to the local user. */
    static void incomingData(ImsEngine engine, String id, byte[] data) {
        Session s = sessions.get(id);
        if (s != null) {
            engine.post(() -> call(engine, "onSessionDataReceived", id, s.featureTag, data));
        }
    }

    private static void call(ImsEngine engine, String method, Object... args) {
        Object service = engine.peer("sessionService");
        if (service != null) {
            ImsEngine.invoke(service, method, args);
        }
    }
}
