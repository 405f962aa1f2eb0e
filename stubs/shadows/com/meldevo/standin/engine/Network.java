// Part of the libBeamMeTo stand-in (see ImsEngine): the IMS network and the parties on it. A run
// puts remote users on the network (addParty); they answer as RCS clients would: a message to an
// online party is delivered, a call is answered, a file is received (its bytes are kept), a group
// chat is joined. An unknown or offline party makes the request fail. The incoming* methods make
// a remote party start something towards the local user.
package com.meldevo.standin.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Network {

    /** The feature tag of an RCS client that takes composed (enriched) calls. */
    public static final String CALL_COMPOSER_TAG =
            "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callcomposer-1\"";

    /** A remote user on the network. */
    public static final class Party {
        public final String uri;
        public String displayName;
        public volatile boolean online = true;
        /** Whether the party answers calls and accepts files and group chats. */
        public volatile boolean accepts = true;
        /** Service capabilities the party's client announces (the app's capability bits). */
        public volatile int caps;
        /** Feature tags the party's client announces besides them (its answer to an options query). */
        public volatile String[] featureTags = { CALL_COMPOSER_TAG };
        /** Presence the party publishes: status, free-text note. */
        public volatile int presenceStatus;
        public volatile String presenceNote;
        /** Whether the local user lets the party watch its presence (its XDMS buddy list). */
        public volatile boolean watching;
        /** The local user's published location as the party, watching it, got it last. */
        public volatile String seenLocation;
        /** The party's avatar picture, or null. */
        public volatile byte[] avatar;
        /** What the party received: chat texts, group texts, files (name and bytes), locations. */
        public final List<String> messages = new CopyOnWriteArrayList<String>();
        public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
        public final List<String> locations = new CopyOnWriteArrayList<String>();

        Party(String uri, String displayName) {
            this.uri = uri;
            this.displayName = displayName;
        }
    }

    private final ImsEngine engine;

    final Local local = new Local();

    private final Map<String, Party> parties = new ConcurrentHashMap<String, Party>();

    Network(ImsEngine engine) {
        this.engine = engine;
    }

    public Local getLocal() {
        return local;
    }

    /**
     * The autoconfiguration server shows its terms to the subscriber it provisions next: the
     * configuration follows only once they are accepted.
     */
    public void requireTerms(String subject, String text) {
        local.terms = new String[] { subject, text };
    }

    /** Puts a remote RCS user on the network (online, accepting). */
    public Party addParty(String uri, String displayName) {
        Party p = new Party(Uris.toSip(uri, local.domain), displayName);
        parties.put(key(p.uri), p);
        return p;
    }

    public void removeParty(String uri) {
        parties.remove(key(uri));
    }

    /** The party a URI or number reaches, or null. */
    public Party find(String uri) {
        return uri == null ? null : parties.get(key(uri));
    }

    Collection<Party> all() {
        return new ArrayList<Party>(parties.values());
    }

    /** The party, when it is online (a request to it can get through). */
    Party reachable(String uri) {
        Party p = find(uri);
        return p != null && p.online && local.isRegistered() ? p : null;
    }

    private static String key(String uri) {
        String u = Uris.user(uri);
        return u.matches("\\+?[0-9]+") ? Uris.digits(u) : u.toLowerCase();
    }

    ImsEngine engine() {
        return engine;
    }

    // ------------------------------------------------------------- events from the other end

    /** The party sends a chat message to the local user; returns its message id. */
    public String incomingMessage(String from, String text) {
        return Chat.incoming(engine, partyOrNew(from), text);
    }

    /** The party invites the local user to a group chat with the others; returns the chat id. */
    public String incomingGroupChat(String inviter, String[] others, String subject) {
        return GroupChats.incoming(engine, partyOrNew(inviter), others, subject);
    }

    /** A member of a group chat writes to it; returns the message id. */
    public String incomingGroupMessage(String contributionId, String from, String text) {
        return GroupChats.incomingMessage(engine, contributionId, partyOrNew(from), text);
    }

    /** A member of a group chat leaves it. */
    public void remoteLeavesGroupChat(String contributionId, String from) {
        GroupChats.memberLeaves(engine, contributionId, partyOrNew(from));
    }

    /** A member of a group chat starts or stops typing a message to it. */
    public void remoteComposingInGroupChat(String contributionId, String from, boolean composing) {
        GroupChats.memberComposing(engine, contributionId, partyOrNew(from), composing);
    }

    /** The party calls the local user (video or voice); returns the call id. */
    public String incomingCall(String from, boolean video) {
        return Calls.incoming(engine, partyOrNew(from), video);
    }

    /**
     * The party composes an enriched call to the local user: subject, priority (-1 low, 0 normal,
     * 1 important), location ("lat,lng") and picture (null for none) go ahead of the call.
     */
    public void incomingCallInfo(String from, String subject, int priority, String location, byte[] picture) {
        Party p = partyOrNew(from);
        // Its client first asks the local user's capabilities (options), announcing its own.
        ShadowBuddyListServiceImpl.optionsQuery(engine, p);
        ShadowEnrichedCallPlusServiceImpl.incoming(engine, p, subject, priority, location, picture);
    }

    /** The other end of a call going on offers to add two-way video to it. */
    public void remoteOffersVideo(String callId) {
        Calls.remoteOffersVideo(engine, callId);
    }

    /** The party offers to share its live video; returns the share id. */
    public String incomingVideoShare(String from) {
        return ShadowVideoShareServiceImpl.incoming(engine, partyOrNew(from));
    }

    /** A party in a session (sketch, whiteboard) sends data in it. */
    public void incomingSessionData(String sessionId, byte[] data) {
        Sessions.incomingData(engine, sessionId, data);
    }

    /** What the local user sent in a session (sketch, whiteboard) while it was active. */
    public List<byte[]> sessionData(String sessionId) {
        Sessions.Session s = Sessions.sessions.get(sessionId);
        return s == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(s.sent);
    }

    /**
     * The operator's autoconfiguration server delivers a value of the subscriber's OMA tree, e.g.
     * ("APPLICATION/SERVICES/rcsIPVoiceCallAuth", "0"); the client reads it as "Oma[path]".
     */
    public void setOmaConfig(String path, String value) {
        oma.put(path, value);
        engine.setConfig("Oma[" + path + "]", value);
    }

    /** The operator's servers hand the client a value of its configuration, e.g. ("webgw_enabled", "1"). */
    public void setServerConfig(String name, String value) {
        engine.setConfig(name, value);
    }

    /** The subscriber's OMA tree as the server provisions it: IP voice and video calls granted. */
    private final Map<String, String> oma = new ConcurrentHashMap<String, String>(Map.of(
            "APPLICATION/SERVICES/rcsIPVoiceCallAuth", "1", "APPLICATION/SERVICES/rcsIPVideoCallAuth", "1"));

    /** The subscriber's voicemail: an account on the network that answers calls. */
    public static final String VOICEMAIL = "voicemail";

    /** Provisioning hands the subscriber it signs in its OMA tree and its voicemail's URI. */
    void provisionOma() {
        for (Map.Entry<String, String> e : oma.entrySet()) {
            engine.setConfig("Oma[" + e.getKey() + "]", e.getValue());
        }
        engine.setConfig("voicemail_uri", partyOrNew(VOICEMAIL).uri);
    }

    /** The keypad tones the other end of the call heard so far, e.g. "4#". */
    public String tonesOf(String callId) {
        Calls.Call c = Calls.calls.get(callId);
        return c == null ? null : c.dtmf.toString();
    }

    /** The party hangs up the call. */
    public void remoteHangsUp(String callId) {
        Calls.remoteHangsUp(engine, callId);
    }

    /** The party sends a file; returns the transfer id. */
    public String incomingFile(String from, String fileName, byte[] content) {
        return Transfers.incoming(engine, partyOrNew(from), fileName, content);
    }

    /** The party shares its location; returns the share id. */
    public String incomingLocation(String from, double lat, double lng, String place) {
        return Transfers.incomingLocation(engine, partyOrNew(from), lat, lng, place);
    }

    /** The party starts a shared sketch session; returns the session id. */
    public String incomingSketch(String from) {
        return Sessions.incoming(engine, partyOrNew(from), Sessions.SKETCH_FEATURE_TAG);
    }

    /** The party invites to a session of another feature tag (a game, say); returns its id. */
    public String incomingSession(String from, String featureTag) {
        return Sessions.incoming(engine, partyOrNew(from), featureTag);
    }

    /** The party starts a whiteboard session. */
    public void incomingWhiteboard(String from) {
        Sessions.incomingWhiteboard(engine, partyOrNew(from));
    }

    /** The party starts or stops typing a chat message to the local user. */
    public void remoteComposing(String from, boolean composing) {
        Chat.composing(engine, partyOrNew(from), composing);
    }

    /** The party asks to see the local user's presence (a presence sharing invitation). */
    public void incomingPresenceInvitation(String from) {
        ShadowBuddyListServiceImpl.watcherRequest(engine, partyOrNew(from));
    }

    /** The party publishes a new presence (status, note): the users subscribed to it are notified. */
    public void remotePublishesPresence(String from, int status, String note) {
        Party p = partyOrNew(from);
        p.presenceStatus = status;
        p.presenceNote = note;
        ShadowBuddyListServiceImpl.presenceChanged(engine, p);
    }

    /** The party shows a received message to its user: the sender gets a "displayed" notice. */
    public void remoteDisplays(String from, String msgId) {
        Chat.displayed(engine, partyOrNew(from), msgId);
    }

    /**
     * The voicemail server's message-waiting indication: count messages wait for the local user,
     * with the server's summary (e.g. the account to call for them).
     */
    public void voicemailWaiting(int count, String summary) {
        engine.callback("im", "onPendingVoicemailIndicator", count, summary);
    }

    private Party partyOrNew(String uri) {
        Party p = find(uri);
        return p != null ? p : addParty(uri, null);
    }
}
