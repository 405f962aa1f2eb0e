// Stand-in for libBeamMeTo's generic sessions (sketch, whiteboard) behind
// com.meldevo.oblafen.session.SessionServiceImpl's native methods (see ImsEngine and Sessions).
package com.meldevo.standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.oblafen.session.SessionServiceImpl", isInAndroidSdk = false)
public class ShadowSessionServiceImpl {

    @RealObject
    Object real;

    @Resetter
    public static void reset() {
        Sessions.reset();
    }

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected static void nativeAttach(Object serviceObj, Object clientObj) {
        ImsEngine.get().attach("sessionService", serviceObj);
    }

    @Implementation
    protected static void nativeDetach(Object serviceObj) {
        ImsEngine.get().detach("sessionService", serviceObj);
    }

    @Implementation
    protected String nativeCreateSession(String[] participants, String contentType) {
        return Sessions.create(ImsEngine.get(), participants, contentType);
    }

    @Implementation
    protected void nativeLeaveSession(String sessionId) {
        Sessions.setState(ImsEngine.get(), sessionId, Sessions.TERMINATED);
    }

    @Implementation
    protected void nativeAcceptSession(String sessionId) {
        Sessions.setState(ImsEngine.get(), sessionId, Sessions.ACTIVE);
    }

    @Implementation
    protected void nativeRejectSession(String sessionId) {
        Sessions.setState(ImsEngine.get(), sessionId, Sessions.TERMINATED);
    }

    @Implementation
    protected void nativeSendData(String sessionId, String contentType, byte[] data) {
        Sessions.send(sessionId, data);
    }

    @Implementation
    protected Object nativeGetSessionInfo(String sessionId) {
        return Sessions.info(sessionId);
    }

    @Implementation
    protected void nativeRegisterFeatureTag(String featureTag) {
        if (!Sessions.featureTags.contains(featureTag)) {
            Sessions.featureTags.add(featureTag);
        }
    }
}
