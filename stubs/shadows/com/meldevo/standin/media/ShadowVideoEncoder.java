// Stand-in for libBeamMeTo's video packetizer behind com.meldevo.media.VideoEncoder's native
// methods (see MediaEngine).
package com.meldevo.standin.media;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.meldevo.media.VideoEncoder", isInAndroidSdk = false)
public class ShadowVideoEncoder {

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeOnFrameEncoded(byte[] buf, int size, int rotation) {
        MediaEngine.videoFramesEncoded.incrementAndGet();
    }
}
