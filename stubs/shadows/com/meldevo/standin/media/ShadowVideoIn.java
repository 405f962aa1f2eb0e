// Stand-in for libBeamMeTo's camera frame sink behind com.meldevo.media.VideoIn's native methods
// (see MediaEngine); converts NV21 preview frames to RGB for the app.
package com.meldevo.standin.media;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.meldevo.media.VideoIn", isInAndroidSdk = false)
public class ShadowVideoIn {

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeDelete() {
    }

    @Implementation
    protected void nativeOnBuffer(byte[] data, int width, int height, int rotation, int isFrontCamera) {
        MediaEngine.videoFramesIn.incrementAndGet();
    }

    /** NV21 (Y plane, then interleaved V/U at half resolution) to ARGB pixels. */
    @Implementation
    protected static int[] nativeConvertToRGB(byte[] data, int width, int height) {
        int[] out = new int[width * height];
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            int uvp = frame + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (0xff & data[j * width + i]) - 16);
                if ((i & 1) == 0 && uvp + 1 < data.length) {
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                out[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return out;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 262143);
    }
}
