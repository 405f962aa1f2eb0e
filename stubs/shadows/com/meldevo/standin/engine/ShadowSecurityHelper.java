// Stand-in for libBeamMeTo's TLS part behind com.meldevo.oblafen.SecurityHelper's native methods
// (see ImsEngine): the engine takes the CA certificates the app hands it.
package com.meldevo.standin.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.oblafen.SecurityHelper", isInAndroidSdk = false)
public class ShadowSecurityHelper {

    static final List<byte[]> caCerts = new CopyOnWriteArrayList<byte[]>();
    static boolean attached;

    @Resetter
    public static void reset() {
        caCerts.clear();
        attached = false;
    }

    @Implementation
    protected static void setAndroidObjects() {
        attached = true;
    }

    @Implementation
    protected static boolean callbackCaCert(long sslData, byte[] cert, boolean more) {
        if (cert != null) {
            caCerts.add(cert);
        }
        return true;
    }
}
