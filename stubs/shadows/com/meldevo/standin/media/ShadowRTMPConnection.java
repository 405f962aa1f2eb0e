// Stand-in for libBeamMeTo's RTMP client behind com.meldevo.media.RTMPConnection's native
// methods (see MediaEngine): no RTMP (videocast) server can be had, so playing and publishing
// fail through the connection's callbacks.
package com.meldevo.standin.media;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.meldevo.media.RTMPConnection", isInAndroidSdk = false)
public class ShadowRTMPConnection {

    @RealObject
    Object real;

    @Implementation
    protected long create() {
        return MediaEngine.peers.getAndIncrement();
    }

    @Implementation
    protected void setCallbacks(long peer, Object session, Class class1) {
    }

    @Implementation
    protected void playRTMP(long peer, String rtmpServer, String streamName, Object videoOutImpl, Class class1, boolean playAudio) {
        com.meldevo.standin.engine.EngineAccess.post(() -> com.meldevo.standin.engine.EngineAccess.invoke(real, "onPlaybackFailed", -1));
    }

    @Implementation
    protected void publishRTMP(long peer, String rtmpServer, String streamName, Object videoInImpl, boolean publishAudio, Map map) {
        com.meldevo.standin.engine.EngineAccess.post(() -> com.meldevo.standin.engine.EngineAccess.invoke(real, "onPublishFailed"));
    }

    @Implementation
    protected void destroy(long peer) {
    }
}
