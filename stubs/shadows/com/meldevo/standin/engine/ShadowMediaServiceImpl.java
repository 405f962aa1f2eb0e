// Stand-in for libBeamMeTo's camera part behind com.meldevo.oblafen.media.MediaServiceImpl's
// native methods (see ImsEngine): no USB camera is attached to this device.
package com.meldevo.standin.engine;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.meldevo.oblafen.media.MediaServiceImpl", isInAndroidSdk = false)
public class ShadowMediaServiceImpl {

    @Implementation
    protected boolean nativeIsUSBCameraAvailable() {
        return false;
    }

    @Implementation
    protected boolean nativeStartUSBPreview(Object videoOut, Class clazz) {
        return false;
    }

    @Implementation
    protected void nativeStopUSBPreview() {
    }

    @Implementation
    protected void nativeSetVideoOutSurface(Surface surface) {
    }
}
