// Stand-in for libBeamMeTo's video share behind
// com.meldevo.oblafen.videoshare.VideoShareServiceImpl's native methods (see ImsEngine): a share
// offered to an online, accepting party becomes active; one the party offers waits for the app.
package com.meldevo.standin.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.oblafen.videoshare.VideoShareServiceImpl", isInAndroidSdk = false)
public class ShadowVideoShareServiceImpl {

    static final class Share {
        String id;
        String remote;
        boolean incoming;
        int state;
    }

    static final Map<String, Share> shares = new ConcurrentHashMap<String, Share>();

    @RealObject
    Object real;

    @Resetter
    public static void reset() {
        shares.clear();
    }

    @Implementation
    protected void create(Object client) {
        ImsEngine.get().attach("videoshare", real);
    }

    @Implementation
    protected void free() {
        ImsEngine.get().detach("videoshare", real);
    }

    private static void report(ImsEngine engine, Share s, int reason) {
        Object service = engine.peer("videoshare");
        if (service != null) {
            ImsEngine.invoke(service, "onShareStateChanged", s.id, s.incoming, s.state, s.remote, reason);
        }
    }

    @Implementation
    protected String nativeStartShare(String remoteUri) {
        ImsEngine engine = ImsEngine.get();
        Share s = new Share();
        s.id = engine.newId("vs");
        s.remote = remoteUri;
        s.state = 1;
        shares.put(s.id, s);
        engine.post(() -> {
            Network.Party p = engine.network.reachable(remoteUri);
            if (p != null && p.accepts) {
                s.state = 2;
                report(engine, s, 0);
            } else {
                s.state = 0;
                shares.remove(s.id);
                report(engine, s, p == null ? 404 : 603);
            }
        });
        return s.id;
    }

    @Implementation
    protected boolean nativeAcceptShare(String shareId) {
        Share s = shares.get(shareId);
        if (s == null || !s.incoming || s.state != 1) {
            return false;
        }
        ImsEngine engine = ImsEngine.get();
        engine.post(() -> {
            s.state = 2;
            report(engine, s, 0);
        });
        return true;
    }

    @Implementation
    protected void nativeEndShare(String shareId) {
        Share s = shares.remove(shareId);
        if (s != null) {
            ImsEngine engine = ImsEngine.get();
            engine.post(() -> {
                s.state = 0;
                report(engine, s, 200);
            });
        }
    }

    @Implementation
    protected String nativeGetCodec(String shareId) {
        return shares.containsKey(shareId) ? "H264" : null;
    }

    /** The party offers to share its video. */
    static String incoming(ImsEngine engine, Network.Party from) {
        Share s = new Share();
        s.id = engine.newId("vs");
        s.remote = from.uri;
        s.incoming = true;
        s.state = 1;
        shares.put(s.id, s);
        engine.post(() -> report(engine, s, 0));
        return s.id;
    }
}
