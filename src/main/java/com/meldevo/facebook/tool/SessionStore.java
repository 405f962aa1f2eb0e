package com.meldevo.facebook.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.facebook.api.FacebookClient;

/**
 * Keeps the Facebook session (access token and expiry) in the app's preferences.
 */
final class SessionStore {

    private static final String PREFS = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    private SessionStore() {
    }

    static boolean save(FacebookClient client, Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(TOKEN, client.getAccessToken())
                .putLong(EXPIRES, client.getAccessExpires())
                .commit();
    }

    static boolean restore(FacebookClient client, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        client.setAccessToken(prefs.getString(TOKEN, null));
        client.setAccessExpires(prefs.getLong(EXPIRES, 0));
        return client.isSessionValid();
    }

    static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
