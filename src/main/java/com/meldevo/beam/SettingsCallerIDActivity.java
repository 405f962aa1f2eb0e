/*
 * Shows and changes four caller-identity settings held by the telephony service's
 * supplementary-services object: originating and terminating restriction and presentation.
 * refreshDefaults fetches that object into a field and writes each current mode as the summary of
 * its list preference. onPreferenceChange turns the chosen list text into a numeric mode, passes
 * it to the matching configure call, and reads everything back so the summaries show the server's
 * state.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import oblafen.mmtel.MMtelSupplementaryServices;

public class SettingsCallerIDActivity extends PreferenceActivity implements android.preference.Preference.OnPreferenceChangeListener {
	public static String TITLE_PREFERENCE_ORIG_IDENT_KEY = "TITLE_PREFERENCE_ORIG_IDENT_KEY";
	public static String TITLE_PREFERENCE_CALLER_ID_ORIG_RESTRICTION_KEY = "TITLE_PREFERENCE_CALLER_ID_ORIG_RESTRICTION_KEY";
	public static String TITLE_PREFERENCE_CALLER_ID_ORIG_PRESENTATION_KEY = "TITLE_PREFERENCE_CALLER_ID_ORIG_PRESENTATION_KEY";
	public static String TITLE_PREFERENCE_CALLER_ID_TERM_RESTRICTION_KEY = "TITLE_PREFERENCE_CALLER_ID_TERM_RESTRICTION_KEY";
	public static String TITLE_PREFERENCE_CALLER_ID_TERM_PRESENTATION_KEY = "TITLE_PREFERENCE_CALLER_ID_TERM_PRESENTATION_KEY";
	/**
	 * Null until refreshDefaults succeeds; onPreferenceChange retries the fetch while it is still
	 * null.
	 */
	private MMtelSupplementaryServices supplementaryServices;

	public static void start(Context context) {
		context.startActivity(new Intent(context, SettingsCallerIDActivity.class));
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.preferences_caller_id);
		// All four keys must exist in preferences_caller_id; a missing one makes findPreference
		// return null and onCreate throw.
		findPreference(TITLE_PREFERENCE_CALLER_ID_ORIG_RESTRICTION_KEY).setOnPreferenceChangeListener(this);
		findPreference(TITLE_PREFERENCE_CALLER_ID_ORIG_PRESENTATION_KEY).setOnPreferenceChangeListener(this);
		findPreference(TITLE_PREFERENCE_CALLER_ID_TERM_RESTRICTION_KEY).setOnPreferenceChangeListener(this);
		findPreference(TITLE_PREFERENCE_CALLER_ID_TERM_PRESENTATION_KEY).setOnPreferenceChangeListener(this);
		refreshDefaults();
	}

	// 0 = hide, 1 = show, anything else = network default
	private void refreshDefaults() {
		// Each setting the server holds is shown as its preference's summary. The terminating
		// settings reuse the orig_* option strings.
		ListPreference preference;
		try {
			this.supplementaryServices = OblafenController.getInstance().getTelephonyService().getTasXdms();
			// For example, a value of 0 shows the hide text, 1 the show text, and 2 or -1 the
			// default text.
			int setting = this.supplementaryServices.getOIR();
			preference = (ListPreference) findPreference(TITLE_PREFERENCE_CALLER_ID_ORIG_RESTRICTION_KEY);
			int resId;
			if (setting == 0) {
				resId = R.string.settings_caller_id_orig_hide;
				preference.setSummary(getString(resId));
			} else if (setting == 1) {
				resId = R.string.settings_caller_id_orig_show;
				preference.setSummary(getString(resId));
			} else {
				resId = R.string.settings_caller_id_orig_default;
				preference.setSummary(getString(resId));
			}
			setting = this.supplementaryServices.getOIP();
			preference = (ListPreference) findPreference(TITLE_PREFERENCE_CALLER_ID_ORIG_PRESENTATION_KEY);
			if (setting == 0) {
				resId = R.string.settings_caller_id_orig_hide;
				preference.setSummary(getString(resId));
			} else if (setting == 1) {
				resId = R.string.settings_caller_id_orig_show;
				preference.setSummary(getString(resId));
			} else {
				resId = R.string.settings_caller_id_orig_default;
				preference.setSummary(getString(resId));
			}
			setting = this.supplementaryServices.getTIR();
			preference = (ListPreference) findPreference(TITLE_PREFERENCE_CALLER_ID_TERM_RESTRICTION_KEY);
			if (setting == 0) {
				resId = R.string.settings_caller_id_orig_hide;
				preference.setSummary(getString(resId));
			} else if (setting == 1) {
				resId = R.string.settings_caller_id_orig_show;
				preference.setSummary(getString(resId));
			} else {
				resId = R.string.settings_caller_id_orig_default;
				preference.setSummary(getString(resId));
			}
			setting = this.supplementaryServices.getTIP();
			preference = (ListPreference) findPreference(TITLE_PREFERENCE_CALLER_ID_TERM_PRESENTATION_KEY);
			if (setting == 0) {
				resId = R.string.settings_caller_id_orig_hide;
				preference.setSummary(getString(resId));
			} else if (setting == 1) {
				resId = R.string.settings_caller_id_orig_show;
				preference.setSummary(getString(resId));
			} else {
				resId = R.string.settings_caller_id_orig_default;
				preference.setSummary(getString(resId));
			}
		} catch (Exception e) {
			// A failure stops the remaining summaries (those already set stay) and posts a generic
			// error message.
			e.printStackTrace();
			UIController.postMessage(this, getString(R.string.dialog_info), "error", false);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Text that is neither the hide nor the show string leaves mode at -1, which is sent for
		// the default choice. The comparison uses display strings, so the list's entry values must
		// equal these texts.
		int mode = -1;
		// A null newValue throws at equals, before any service call is made.
		String choice = (String) newValue;
		if (choice.equals(getString(R.string.settings_caller_id_orig_hide)))
			mode = 0;
		else if (choice.equals(getString(R.string.settings_caller_id_orig_show)))
			mode = 1;
		// A first fetch that failed in onCreate is retried here; if it fails again, the change is
		// dropped and false is returned.
		if (this.supplementaryServices == null) {
			refreshDefaults();
			if (this.supplementaryServices == null)
				return false;
		}
		if (preference.getKey().equals(TITLE_PREFERENCE_CALLER_ID_ORIG_PRESENTATION_KEY)) {
			this.supplementaryServices.configureOIP(mode);
		} else if (preference.getKey().equals(TITLE_PREFERENCE_CALLER_ID_TERM_RESTRICTION_KEY)) {
			this.supplementaryServices.configureTIR(mode);
		} else if (preference.getKey().equals(TITLE_PREFERENCE_CALLER_ID_TERM_PRESENTATION_KEY)) {
			this.supplementaryServices.configureTIP(mode);
		} else if (preference.getKey().equals(TITLE_PREFERENCE_CALLER_ID_ORIG_RESTRICTION_KEY)) {
			this.supplementaryServices.configureOIR(mode);
		}
		// Reading back after configuring makes each summary show what the server now reports,
		// whether or not the configure call took effect.
		refreshDefaults();
		// Returning false keeps the framework from storing the choice, so the list's own saved
		// value stays unchanged and only the summary changes.
		return false;
	}
}
