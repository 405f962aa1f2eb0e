/*
 * Wraps one private SharedPreferences file in static typed getters and setters, plus helpers for a
 * video call info flag and per-uid ghost dialog flags. Every method reopens the file through
 * getPreferences, so all of them share one store. Writes go through apply, which updates memory at
 * once and queues the disk write, except putBoolean, which uses commit and logs whether the save
 * worked.
 */
package com.meldevo.beam.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.utils.Log;

public class BeamPreferenceController {
    //region public
    public static String getString(Context context, final String key, final String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, final String key, final boolean defaultValue) {
        final boolean result = getPreferences(context).getBoolean(key, defaultValue);
        // The default is logged beside the result, so a missing key shows up as a result equal to
        // the default.
        Log.logDebug("BeamPreferenceController: getBoolean: ", key, "=", result, ", default=", defaultValue);
        return result;
    }

    public static long getLong(Context context, final String key, final long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static int getInt(Context context, final String key, final int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putString(Context context, final String key, final String value) {
        // apply returns nothing, so a failed disk write here goes unreported, unlike in
        // putBoolean.
        final SharedPreferences.Editor preferences = getPreferences(context).edit();
        preferences.putString(key, value);
        preferences.apply();
    }

    public static void putInt(Context context, final String key, final int value) {
        Log.log("BeamPreferenceController putInt[key=" + key + ",value=" + value + "]");
        final SharedPreferences.Editor preferences = getPreferences(context).edit();
        preferences.putInt(key, value);
        preferences.apply();
    }

    public static void putBoolean(Context context, final String key, final boolean value) {
        final SharedPreferences.Editor preferences = getPreferences(context).edit();
        preferences.putBoolean(key, value);
        boolean result = preferences.commit(); //commit() saves synchronously and reports whether it succeeded
        Log.logDebug("BeamPreferenceController: putBoolean: ", key, "=", value, ", saved=", result);
    }

    public static void putLong(Context context, final String key, final long value) {
        final SharedPreferences.Editor preferences = getPreferences(context).edit();
        preferences.putLong(key, value);
        preferences.apply();
    }

    public static void remove(Context context, final String key) {
        final SharedPreferences.Editor preferences = getPreferences(context).edit();
        preferences.remove(key);
        preferences.apply();
        // apply has already removed the key from memory, so this read finds nothing and logs the
        // default -1.
        Log.log(new Object[]{"BeamPreferenceController forget newValue:" + getInt(context, key, -1)});
    }
    //endregion

    //region Get Boolean helpers
    public static boolean isVideoCallInfoShown(Context context) {
        return getBoolean(context, "PREF_DISPLAY_VIDEOCALL_INFO", false);
    }

    public static boolean isGhostDialogShown(Context context, final String uid) {
        // Keys are made per uid: uid "42" reads "ghost_dialog_42", and a key never written or
        // since removed reads as false.
        return getBoolean(context, "ghost_dialog_" + uid, false);
    }
    //endregion

    //region Set Boolean helpers
    public static void setGhostDialog(Context context, final String uid, final boolean shown) {
        // Must match the key format in isGhostDialogShown, or the flag written here is never read.
        final String key = "ghost_dialog_" + uid;
        // Only true is stored; false deletes the key, which then reads back as the false default.
        if (shown) {
            putBoolean(context, key, shown);
        } else {
            remove(context, key);
        }
    }
    //endregion

    //region storage
    public static SharedPreferences getPreferences(Context context) {
        // Changing the file name orphans every value already stored.
        return context.getSharedPreferences("BEAM_SHARED_PREF2", Context.MODE_PRIVATE);
    }
    //endregion
}
