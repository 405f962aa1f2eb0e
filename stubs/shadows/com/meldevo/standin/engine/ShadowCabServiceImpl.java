// Stand-in for libBeamMeTo's converged address book (CAB) client behind
// com.meldevo.oblafen.cab.CabServiceImpl's native methods (see ImsEngine): the network address
// book holds what the device address book handed over; it reports no changes of its own.
package com.meldevo.standin.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.oblafen.cab.CabServiceImpl", isInAndroidSdk = false)
public class ShadowCabServiceImpl {

    /** CAB id to device contact id. */
    static final Map<String, String> mapping = new ConcurrentHashMap<String, String>();

    @RealObject
    Object real;

    @Resetter
    public static void reset() {
        mapping.clear();
    }

    @Implementation
    protected static void initIDs() {
    }

    @Implementation
    protected void create(Object javasrv) {
        ImsEngine.get().attach("cab", real);
    }

    @Implementation
    protected void free() {
        ImsEngine.get().detach("cab", real);
    }

    @Implementation
    protected void nativeOnNativeAddressBookUpdated() {
        ImsEngine engine = ImsEngine.get();
        // the server has nothing newer than what the device sent: an empty sync
        engine.callback("cab", "onSyncEvent", new String[0], new String[0], new String[0], new String[0]);
    }

    @Implementation
    protected void nativeMapContactToNative(String cabId, String nativeId, int flags) {
        if (cabId != null && nativeId != null) {
            mapping.put(cabId, nativeId);
        }
    }
}
