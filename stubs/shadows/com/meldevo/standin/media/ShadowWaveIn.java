// Stand-in for libBeamMeTo's audio capture sink behind com.meldevo.media.WaveIn's native methods
// (see MediaEngine).
package com.meldevo.standin.media;

import android.content.Context;

import java.nio.Buffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.media.WaveIn", isInAndroidSdk = false)
public class ShadowWaveIn {

    @Resetter
    public static void reset() {
        MediaEngine.reset();
    }

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected static void attach(Context audioContext) {
        MediaEngine.audioContext = audioContext;
    }

    @Implementation
    protected static void detach() {
        MediaEngine.audioContext = null;
    }

    @Implementation
    protected void onAudioDataRecorded(long peer, Buffer buffer, int count) {
        MediaEngine.audioBytesRecorded.addAndGet(count);
    }
}
