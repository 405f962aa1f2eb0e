/*
 * Menu screen whose three entries each open another settings screen: forwarding, barring and
 * caller ID. onCreate binds this activity as click listener to all three, and onPreferenceClick
 * dispatches on the clicked key.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SettingsCallSetActivity extends PreferenceActivity implements android.preference.Preference.OnPreferenceClickListener {
	public static String TITLE_PREFERENCE_MORE_KEY = "TITLE_PREFERENCE_MORE_KEY";
	public static String SETTING_CALL_SET_CALL_FORWARDING_KEY = "SETTING_CALL_SET_CALL_FORWARDING_KEY";
	public static String SETTING_CALL_SET_CALL_BARING_KEY = "SETTING_CALL_SET_CALL_BARING_KEY";
	public static String SETTING_CALL_SET_CALLER_ID_KEY = "SETTING_CALL_SET_CALLER_ID_KEY";

	public static void start(Context context) {
		context.startActivity(new Intent(context, SettingsCallSetActivity.class));
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.preferences_callset);
		// All three keys must exist in preferences_callset, or findPreference returns null and
		// onCreate throws.
		findPreference(SETTING_CALL_SET_CALL_FORWARDING_KEY).setOnPreferenceClickListener(this);
		findPreference(SETTING_CALL_SET_CALL_BARING_KEY).setOnPreferenceClickListener(this);
		findPreference(SETTING_CALL_SET_CALLER_ID_KEY).setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Every path returns false, so the click is not reported as consumed to the framework.
		if (preference.getKey().equals(SETTING_CALL_SET_CALL_FORWARDING_KEY)) {
			SettingsCallForwardingActivity.start(this);
		} else {
			if (preference.getKey().equals(SETTING_CALL_SET_CALL_BARING_KEY)) {
				SettingsCallBaringActivity.launch(this);
				return false;
			}
			if (preference.getKey().equals(SETTING_CALL_SET_CALLER_ID_KEY)) {
				SettingsCallerIDActivity.start(this);
				return false;
			}
		}
		return false;
	}
}
