// Stand-in for libBeamMeTo's audio routing behind com.meldevo.media.WaveAudio's native method
// (see MediaEngine).
package com.meldevo.standin.media;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.meldevo.media.WaveAudio", isInAndroidSdk = false)
public class ShadowWaveAudio {

    @Implementation
    protected static void setAndroidObjects(Context androidContext) {
        MediaEngine.audioContext = androidContext;
    }
}
