// Stand-in for libBeamMeTo's video renderer binding behind com.meldevo.media.VideoOut's native
// methods (see MediaEngine): each attached renderer gets a peer handle.
package com.meldevo.standin.media;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.meldevo.media.VideoOut", isInAndroidSdk = false)
public class ShadowVideoOut {

    @Implementation
    protected long attach(Class cls) {
        return MediaEngine.peers.getAndIncrement();
    }

    @Implementation
    protected static void detach(long nativePtr) {
    }
}
