// Stand-in for libBeamMeTo's shared call appearance (Broadworks SCA) behind
// com.meldevo.oblafen.telephony.BroadworksScaImpl's native methods (see ImsEngine): the local
// user has one line, and no call appears on other devices.
package com.meldevo.standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.meldevo.oblafen.telephony.BroadworksScaImpl", isInAndroidSdk = false)
public class ShadowBroadworksScaImpl {

    @RealObject
    Object real;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew(Object n) {
        ImsEngine.get().attach("sca", real);
    }

    @Implementation
    protected void nativeDelete() {
        ImsEngine.get().detach("sca", real);
    }

    @Implementation
    protected Object nativeBargeOrRetrieveCall(String localUri, int lineIndex) {
        // a retrieved call is the held call of this device on that line
        Calls.Call held = Calls.background();
        if (held != null && lineIndex == 0) {
            Calls.hold(ImsEngine.get(), held.id, false);
            return held.session;
        }
        return null;
    }

    @Implementation
    protected int nativeGetScaLineIndex(String callId) {
        return Calls.calls.containsKey(callId) ? 0 : -1;
    }
}
