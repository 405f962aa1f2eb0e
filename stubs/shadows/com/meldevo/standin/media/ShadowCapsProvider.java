// Stand-in for the codec libraries (ffmpeg-264 or ffmpeg, coreavc_sdk) and libBeamMeTo that
// com.oblafen.provider.CapsProvider loads: the engine stand-in carries the H.264 codec in Java
// terms, so every library loads.
package com.meldevo.standin.media;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.oblafen.provider.CapsProvider", isInAndroidSdk = false)
public class ShadowCapsProvider {

    static final List<String> loaded = new CopyOnWriteArrayList<String>();

    @Resetter
    public static void reset() {
        loaded.clear();
    }

    @Implementation
    protected static boolean loadLibraryQuietly(String libName) {
        if (!loaded.contains(libName)) {
            loaded.add(libName);
        }
        return true;
    }
}
