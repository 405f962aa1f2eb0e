// Stand-in for Android's own check of service intents, which Robolectric makes stricter than
// Android: Android refuses an implicit service intent only for apps that target API 21 or later,
// and lets an app targeting an older API (this one targets 19) bind its service by action.
package com.meldevo.standin.host;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowLegacyContextImpl extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        ApplicationInfo app = RuntimeEnvironment.getApplication() == null ? null
                : RuntimeEnvironment.getApplication().getApplicationInfo();
        if (service.getComponent() == null && service.getPackage() == null
                && app != null && app.targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
            return;
        }
        super.validateServiceIntent(service);
    }
}
