// Part of the libBeamMeTo stand-in (see ImsEngine): MMTel voice and video calls. An outgoing call
// rings an online party, which answers when it accepts (declines otherwise); an unknown or
// offline party gives 404. The engine keeps each call's state and reports it to
// TelephonyServiceImpl's callbacks; the app's MMtelSessionImpl objects are the calls' sessions.
package com.meldevo.standin.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Calls {

    /** Per-call states as TelephonyServiceImpl reads them. */
    static final int NO_CALL = 0;
    static final int INCOMING = 1;
    static final int OUTGOING = 2;
    static final int ACTIVE = 5;
    static final int ON_HOLD = 6;
    static final int OUTGOING_RINGING = 7;

    /** Overall states: idle, in call, ringing. */
    static final int IDLE = 0;
    static final int OFFHOOK = 1;
    static final int RINGING = 2;

    /**
     * The status of a plain end of a connected call, by either side: no failure code, which the
     * app's call screens read as the call ended (a positive code is a failure: no answer).
     */
    static final int ENDED = 0;

    /** Media directions: none, send and receive. */
    static final int MEDIA_NONE = 0;
    static final int MEDIA_SENDRECV = 3;

    static final class Call {
        String id;
        String remote;
        String remoteName;
        String local;
        String subject;
        boolean incoming;
        volatile int state;
        int audio = MEDIA_SENDRECV;
        volatile int video;
        boolean mute;
        boolean speaker;
        int privacy;
        Object session;
        final StringBuilder dtmf = new StringBuilder();
        final List<String> participants = new CopyOnWriteArrayList<String>();
    }

    static final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();

    private Calls() {
    }

    static void reset() {
        calls.clear();
    }

    static Call of(Object session) {
        for (Call c : calls.values()) {
            if (c.session == session) {
                return c;
            }
        }
        return null;
    }

    private static Call newCall(ImsEngine engine, String remote, boolean incoming, boolean video) {
        Call c = new Call();
        c.id = engine.newId("call");
        c.remote = remote;
        Network.Party p = engine.network.find(remote);
        c.remoteName = p == null ? null : p.displayName;
        c.local = engine.network.local.uri();
        c.incoming = incoming;
        c.video = video ? MEDIA_SENDRECV : MEDIA_NONE;
        c.session = ImsEngine.create("com.meldevo.oblafen.mmtel.MMtelSessionImpl");
        calls.put(c.id, c);
        return c;
    }

    static Object makeCall(ImsEngine engine, String uri, int callType, Map options) {
        // A call going on is held while the new one is made.
        Call fg = foreground();
        if (fg != null && fg.state == ACTIVE) {
            hold(engine, fg.id, true);
        }
        Call c = newCall(engine, uri, false, callType == 3);
        Object subject = options == null ? null : options.get("Subject");
        c.subject = subject == null ? null : subject.toString();
        Object privacy = options == null ? null : options.get("Privacy");
        c.privacy = "id".equals(privacy) ? 1 : 0;
        c.state = OUTGOING;
        engine.post(() -> {
            telephony(engine, "onTelephonyCallStateChanged", c.remote, c.id, OUTGOING);
            telephony(engine, "onTelephonyStateChanged", overall());
            // The network's answer (ringing, or not found) comes after a round trip, never before
            // the request that placed the call has returned (Sessions.ROUND_TRIP_MS).
            if (!Sessions.roundTrip()) {
                return;
            }
            Network.Party p = engine.network.reachable(c.remote);
            if (p == null) {
                c.state = NO_CALL; // a failed call is no longer one of the calls going on
                telephony(engine, "onCallFailed", c.remote, c.id, 404);
                end(engine, c, 404);
                return;
            }
            c.state = OUTGOING_RINGING;
            telephony(engine, "onTelephonyCallStateChanged", c.remote, c.id, OUTGOING_RINGING);
            if (!p.accepts) {
                c.state = NO_CALL;
                telephony(engine, "onCallFailed", c.remote, c.id, 603);
                end(engine, c, 603);
                return;
            }
            establish(engine, c);
        });
        return c.session;
    }

    private static void establish(ImsEngine engine, Call c) {
        c.state = ACTIVE;
        telephony(engine, "onTelephonyCallStateChanged", c.remote, c.id, ACTIVE);
        telephony(engine, "onCallEstablished", c.remote, c.id, c.audio, c.video);
        telephony(engine, "onTelephonyStateChanged", overall());
        remoteVideo(c);
    }

    /**
     * The other end's camera: while a call carries two-way video, the party's frames (a blank
     * QCIF picture here) reach the video renderer the app made current.
     */
    static void remoteVideo(Call c) {
        if (c.video != MEDIA_SENDRECV) {
            return;
        }
        try {
            Class<?> out = Class.forName("com.meldevo.media.VideoOut", true, Calls.class.getClassLoader());
            Object renderer = ImsEngine.invoke(out, "getCurrentInstance");
            if (renderer != null) {
                ImsEngine.invoke(renderer, "onBuffer", java.nio.ByteBuffer.allocate(176 * 144 * 3 / 2), 176, 144, 0, 0, 0);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the call: state 0, onCallEnded with the status, then the overall state. */
    static void end(ImsEngine engine, Call c, int status) {
        c.state = NO_CALL;
        telephony(engine, "onTelephonyCallStateChanged", c.remote, c.id, NO_CALL);
        telephony(engine, "onCallEnded", c.remote, c.id, status);
        calls.remove(c.id);
        telephony(engine, "onTelephonyStateChanged", overall());
    }

    static int overall() {
        int result = IDLE;
        for (Call c : calls.values()) {
            if (c.state == INCOMING) {
                return RINGING;
            }
            if (c.state != NO_CALL) {
                result = OFFHOOK;
            }
        }
        return result;
    }

    static boolean answer(ImsEngine engine, String id, boolean voiceOnly) {
        Call c = id == null ? ringing() : calls.get(id);
        if (c == null || c.state != INCOMING) {
            return false;
        }
        if (voiceOnly) {
            c.video = MEDIA_NONE;
        }
        engine.post(() -> establish(engine, c));
        return true;
    }

    static boolean hangup(ImsEngine engine, String id, int status) {
        Call c = id == null ? ringing() : calls.get(id);
        if (c == null) {
            return false;
        }
        engine.post(() -> end(engine, c, status));
        return true;
    }

    static boolean hold(ImsEngine engine, String id, boolean hold) {
        Call c = calls.get(id);
        if (c == null || (hold ? c.state != ACTIVE : c.state != ON_HOLD)) {
            return false;
        }
        c.state = hold ? ON_HOLD : ACTIVE;
        engine.post(() -> telephony(engine, "onTelephonyCallStateChanged", c.remote, c.id, c.state));
        return true;
    }

    static Call ringing() {
        for (Call c : calls.values()) {
            if (c.state == INCOMING) {
                return c;
            }
        }
        return null;
    }

    static Call foreground() {
        for (Call c : calls.values()) {
            if (c.state == ACTIVE || c.state == OUTGOING || c.state == OUTGOING_RINGING) {
                return c;
            }
        }
        return null;
    }

    static Call background() {
        for (Call c : calls.values()) {
            if (c.state == ON_HOLD) {
                return c;
            }
        }
        return null;
    }

    static String[] ids(boolean heldOnly) {
        List<String> ids = new ArrayList<String>();
        for (Call c : calls.values()) {
            if (!heldOnly || c.state == ON_HOLD) {
                ids.add(c.id);
            }
        }
        return ids.toArray(new String[0]);
    }

    static String incoming(ImsEngine engine, Network.Party from, boolean video) {
        Call c = newCall(engine, from.uri, true, video);
        c.state = INCOMING;
        engine.post(() -> {
            telephony(engine, "onTelephonyCallStateChanged", c.remote, c.id, INCOMING);
            telephony(engine, "onTelephonyStateChanged", overall());
        });
        return c.id;
    }

    static void remoteOffersVideo(ImsEngine engine, String id) {
        Call c = calls.get(id);
        if (c != null) {
            engine.post(() -> telephony(engine, "onCallVideoOffered", c.remote, c.id, MEDIA_SENDRECV));
        }
    }

    static void remoteHangsUp(ImsEngine engine, String id) {
        Call c = calls.get(id);
        if (c != null) {
            engine.post(() -> {
                if (c.state == INCOMING) {
                    telephony(engine, "onCallMissed", c.remote, c.id);
                    end(engine, c, 487);
                } else {
                    end(engine, c, ENDED);
                }
            });
        }
    }

    private static void telephony(ImsEngine engine, String method, Object... args) {
        Object service = engine.peer("telephony");
        if (service != null) {
            ImsEngine.invoke(service, method, args);
        }
    }
}
