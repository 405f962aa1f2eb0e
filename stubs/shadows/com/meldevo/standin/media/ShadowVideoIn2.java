// Stand-in for libBeamMeTo's camera binding behind com.meldevo.media.VideoIn2's native methods
// (see MediaEngine).
package com.meldevo.standin.media;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.meldevo.media.VideoIn2", isInAndroidSdk = false)
public class ShadowVideoIn2 {

    @Implementation
    protected static void attach(Context context) {
        MediaEngine.videoContext = context;
    }

    @Implementation
    protected static void detach() {
        MediaEngine.videoContext = null;
    }
}
