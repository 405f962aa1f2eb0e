// Stand-in for libBeamMeTo's presence and capability discovery behind
// com.meldevo.oblafen.buddylist.BuddyListServiceImpl's native methods (see ImsEngine). A
// discovery (OPTIONS) answers with the capabilities and feature tags the party's client
// announces, 0 and none when it is unknown or offline, as does a party's own options query; the
// answer is also written to servicecaps.db3, which CapsProvider reads. A subscription reports the
// presence each online party publishes; a party can ask to watch the local user's presence
// (Network.incomingPresenceInvitation). When a party publishes a new presence
// (Network.remotePublishesPresence), each subscription to it gets a notification. The XDMS
// server keeps the user's buddy list: a party given a permission that shares presence watches the
// user's presence, and each presence the user publishes (location included) reaches the parties
// watching it. The user's block list stands in that buddy list (ShadowRcsMessagingServiceImpl).
package com.meldevo.standin.engine;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(className = "com.meldevo.oblafen.buddylist.BuddyListServiceImpl", isInAndroidSdk = false)
public class ShadowBuddyListServiceImpl {

    @RealObject
    Object real;

    /** The URIs the user's subscriptions to an online party were accepted for. */
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();

    @Implementation
    protected void create(Object client) {
        ImsEngine.get().attach("buddylist", real);
    }

    @Implementation
    protected void free() {
        ImsEngine.get().detach("buddylist", real);
    }

    @Implementation
    protected int nativeGetMyCaps() {
        Local local = ImsEngine.network().local;
        if (!local.isRegistered()) {
            return 0;
        }
        // IP voice (36864) and video (24576) calls, where the OMA tree authorises them
        ImsEngine engine = ImsEngine.get();
        boolean voice = "1".equals(engine.getConfig("Oma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]"));
        boolean video = "1".equals(engine.getConfig("Oma[APPLICATION/SERVICES/rcsIPVideoCallAuth]"));
        return local.caps | (voice ? 36864 : 0) | (video ? 24576 : 0);
    }

    @Implementation
    protected String[] nativeGetMyFeatureTags() {
        Local local = ImsEngine.network().local;
        return local.isRegistered() ? local.featureTags : null;
    }

    @Implementation
    protected void nativeDiscoverCaps(String uri) {
        ImsEngine engine = ImsEngine.get();
        engine.post(() -> {
            Network.Party p = engine.network.reachable(uri);
            int caps = p == null ? 0 : p.caps;
            String name = p == null ? null : p.displayName;
            String domain = p == null ? null : domainOf(p.uri);
            String[] tags = p == null ? null : p.featureTags;
            storeCaps(p == null ? uri : p.uri, caps);
            ImsEngine.invoke(real, "onServiceCapsDiscovered", uri, name, caps, domain, tags);
        });
    }

    @Implementation
    protected void nativeSubscribe(String[] uris) {
        ImsEngine engine = ImsEngine.get();
        engine.post(() -> {
            for (String uri : uris) {
                Network.Party p = engine.network.reachable(uri);
                if (p != null) {
                    subscriptions.add(uri);
                    ImsEngine.invoke(real, "onPresenceNotify", uri, p.presenceStatus, p.presenceNote, 0, "active");
                } else {
                    ImsEngine.invoke(real, "onPresenceNotify", uri, 0, (String) null, 0, "terminated");
                }
            }
        });
    }

    @Implementation
    protected void nativePublish(int presenceStatus, String note, int activity, String displayName,
            boolean geoValid, double latitude, double longitude, String place) {
        Local local = ImsEngine.network().local;
        local.presenceStatus = presenceStatus;
        local.presenceNote = note;
        local.presenceLocation = !geoValid ? null : place != null ? place : latitude + "," + longitude;
        for (Network.Party p : ImsEngine.network().all()) {
            notifyWatcher(p);
        }
    }

    /** The buddy list on the XDMS server: the change is accepted while the user is registered. */
    @Implementation
    protected void nativeUpdateBuddy(int requestId, String uri, int permissions) {
        ImsEngine engine = ImsEngine.get();
        engine.post(() -> {
            boolean accepted = engine.network.local.isRegistered();
            Network.Party p = engine.network.find(uri);
            if (accepted && p != null) {
                p.watching = oblafen.buddylist.Buddy.hasPresence(permissions);
                notifyWatcher(p);
            }
            ImsEngine.invoke(real, "onXdmsOperationResult", requestId, accepted);
        });
    }

    /**
     * The user's block list is kept in the XDMS buddy list: a blocked URI stands there with
     * permission 3, an unblocked one goes back to none (1). The engine maps the URI to the address
     * book's contacts and tells the buddy list.
     */
    static void blockListChanged(ImsEngine engine, String uri, int permissions) {
        engine.post(() -> {
            Network.Party p = engine.network.find(uri);
            if (p != null) {
                p.watching = oblafen.buddylist.Buddy.hasPresence(permissions);
            }
            oblafen.buddylist.Buddy buddy = new oblafen.buddylist.Buddy(uri);
            buddy.setUri(uri);
            Object contacts = engine.peer("ContactManagementService");
            if (contacts != null) {
                ImsEngine.invoke(contacts, "getImsBuddyAndUpdate", buddy, true);
            }
            Object peer = engine.peer("buddylist");
            if (peer != null) {
                ImsEngine.invoke(peer, "onBuddyUpdated", uri, permissions);
            }
        });
    }

    /** A party watching the user's presence gets what the user published last (NOTIFY). */
    private static void notifyWatcher(Network.Party p) {
        Local local = ImsEngine.network().local;
        if (p.watching && p.online && local.isRegistered()) {
            p.seenLocation = local.presenceLocation;
        }
    }

    /** A party subscribes to the local user's presence: the user is asked to let it watch. */
    static void watcherRequest(ImsEngine engine, Network.Party p) {
        engine.callback("buddylist", "onWatcherRequest", p.uri, p.displayName);
    }

    /** A party published a new presence: each subscription to it gets a notification (NOTIFY). */
    static void presenceChanged(ImsEngine engine, Network.Party p) {
        engine.post(() -> {
            Object peer = engine.peer("buddylist");
            if (peer == null || !engine.network.local.isRegistered()) {
                return;
            }
            ShadowBuddyListServiceImpl shadow = Shadow.extract(peer);
            for (String uri : shadow.subscriptions) {
                if (engine.network.find(uri) == p) {
                    ImsEngine.invoke(peer, "onPresenceNotify", uri, p.presenceStatus, p.presenceNote, 0, "active");
                }
            }
        });
    }

    /**
     * A party's client asks the local user's capabilities (OPTIONS): the engine answers with the
     * user's and reports the party's, which the request announces, as a discovery would.
     */
    static void optionsQuery(ImsEngine engine, Network.Party p) {
        engine.post(() -> storeCaps(p.uri, p.caps));
        engine.callback("buddylist", "onServiceCapsDiscovered", p.uri, p.displayName, p.caps, domainOf(p.uri), p.featureTags);
    }

    private static String domainOf(String uri) {
        int at = uri.indexOf('@');
        return at < 0 ? null : uri.substring(at + 1);
    }

    /** The engine's capability store, in the app's data directory. */
    static void storeCaps(String uri, int caps) {
        String dir = ShadowOblafenClientImpl.appDataDirectory();
        if (dir == null) {
            return;
        }
        new File(dir).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "servicecaps.db3"), null);
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS caps (uri TEXT PRIMARY KEY, phonenum TEXT, caps INTEGER, timestamp INTEGER)");
            String user = Uris.user(uri);
            db.execSQL("INSERT OR REPLACE INTO caps (uri, phonenum, caps, timestamp) VALUES (?, ?, ?, ?)",
                    new Object[] { uri, user.matches("\\+?[0-9]+") ? user : null, caps, System.currentTimeMillis() });
        } finally {
            db.close();
        }
    }
}
