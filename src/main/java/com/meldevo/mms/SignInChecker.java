package com.meldevo.mms;

import android.content.Context;
import android.os.Build;
import android.provider.Telephony;

/**
 * Tells whether this app may write SMS/MMS: from API 19 on only the default SMS app can, before
 * that every app could.
 */
public class SignInChecker {

    /** True when this app is the default SMS app (always true below API 19). */
    public static boolean isSignedIn(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return context != null && context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    public static boolean isDefaultSmsApp(Context context) {
        return isSignedIn(context);
    }

    /** SMS is part of the app when it is the default SMS app. */
    public static boolean isSmsIntegrated(Context context) {
        return isSignedIn(context);
    }
}
