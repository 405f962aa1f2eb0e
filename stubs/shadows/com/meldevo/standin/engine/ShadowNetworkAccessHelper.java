// Stand-in for libBeamMeTo's network access part behind
// com.meldevo.oblafen.NetworkAccessHelper's native method (see ImsEngine).
package com.meldevo.standin.engine;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.meldevo.oblafen.NetworkAccessHelper", isInAndroidSdk = false)
public class ShadowNetworkAccessHelper {

    static Context context;

    @Implementation
    protected static void setAndroidObjects(Context c) {
        context = c;
    }
}
