// Stand-in for libBeamMeTo's audio playback source behind com.meldevo.media.WaveOut's native
// methods (see MediaEngine).
package com.meldevo.standin.media;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.meldevo.media.WaveOut", isInAndroidSdk = false)
public class ShadowWaveOut {

    @Implementation
    protected static void attach(Context mContext) {
        MediaEngine.audioContext = mContext;
    }

    @Implementation
    protected static void detach() {
    }

    /** The mean absolute amplitude of 16-bit little-endian PCM samples. */
    @Implementation
    protected static int measureAvg(byte[] b) {
        if (b == null || b.length < 2) {
            return 0;
        }
        long sum = 0;
        int n = b.length / 2;
        for (int i = 0; i < n; i++) {
            int sample = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
            sum += Math.abs(sample);
        }
        return (int) (sum / n);
    }
}
