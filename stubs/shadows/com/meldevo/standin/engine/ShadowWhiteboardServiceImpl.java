// Stand-in for libBeamMeTo's whiteboard behind
// com.meldevo.oblafen.whiteboard.WhiteboardServiceImpl's native methods (see ImsEngine). The
// engine has no whiteboard session object of its own: whiteboard sessions run as generic
// sessions with the whiteboard feature tag (see Sessions).
package com.meldevo.standin.engine;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.meldevo.oblafen.whiteboard.WhiteboardServiceImpl", isInAndroidSdk = false)
public class ShadowWhiteboardServiceImpl {

    @RealObject
    Object real;

    @Implementation
    protected void nativeInit(@ClassName("com.meldevo.oblafen.OblafenClientImpl") Object client) {
        ImsEngine.get().attach("whiteboard", real);
    }

    @Implementation
    protected Object nativeCreateSession(String to) {
        return null;
    }
}
