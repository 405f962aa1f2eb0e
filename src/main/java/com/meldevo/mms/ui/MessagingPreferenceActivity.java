package com.meldevo.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.meldevo.beam.R;
import com.st.android.mms.common.pdu.PduComposer;

/**
 * The SMS/MMS settings screen, and the MMS settings the composer reads.
 */
public class MessagingPreferenceActivity extends PreferenceActivity {
    /** Preference holding the largest MMS to send, in bytes (as the settings' list keeps it, a string). */
    public static final String MMS_MAX_SIZE = "pref_key_mms_max_size";
    public static final int DEFAULT_MMS_MAX_SIZE = 300 * 1024;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MessagingPreferenceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_messaging);
    }

    public static Bundle getMmsSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Bundle settings = new Bundle();
        settings.putInt(PduComposer.KEY_MAX_MESSAGE_SIZE, Integer.parseInt(prefs.getString(MMS_MAX_SIZE, String.valueOf(DEFAULT_MMS_MAX_SIZE))));
        return settings;
    }
}
