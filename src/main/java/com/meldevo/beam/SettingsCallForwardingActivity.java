/*
 * Lets the user view and change four call-forwarding rules that are held by the telephony
 * service's supplementary-services object. onCreate loads the preference screen, registers this
 * activity as change listener on the four forwarding entries, and calls refreshSummaries.
 * refreshSummaries fetches the services object into a field and shows each rule's target number,
 * or a disabled label. onPreferenceChange uses that field to replace the matching rule and then
 * refreshes the summaries, so refreshSummaries must have run once before any change arrives.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.StyleHelper;

import oblafen.Uri;
import oblafen.mmtel.TasCDIVRule;
import oblafen.mmtel.MMtelSupplementaryServices;

public class SettingsCallForwardingActivity extends PreferenceActivity implements android.preference.Preference.OnPreferenceChangeListener {
	public static String TITLE_PREFERENCE_CALL_FORWARDING_KEY = "TITLE_PREFERENCE_CALL_FORWARDING_KEY";
	public static String SETTING_CALL_FORWARDING_ALWAYS_FORWARD_KEY = "SETTING_CALL_FORWARDING_ALWAYS_FORWARD_KEY";
	public static String SETTING_CALL_FORWARDING_FORWARD_BUSY_KEY = "SETTING_CALL_FORWARDING_FORWARD_BUSY_KEY";
	public static String SETTING_CALL_FORWARDING_FORWARD_UNANSWERED_KEY = "SETTING_CALL_FORWARDING_FORWARD_UNANSWERED_KEY";
	public static String SETTING_CALL_FORWARDING_FORWARD_UNREACHABLE_KEY = "SETTING_CALL_FORWARDING_FORWARD_UNREACHABLE_KEY";
	/**
	 * Set by refreshSummaries and reused by onPreferenceChange; it stays null if the first fetch
	 * throws.
	 */
	private MMtelSupplementaryServices supplementaryServices;
	/**
	 * Kept in a field so refreshSummaries can set its summary directly; the other three
	 * preferences are looked up by key each time.
	 */
	private Preference alwaysForwardPreference;

	/**
	 * Static entry point, used by SettingsCallSetActivity's forwarding item.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, SettingsCallForwardingActivity.class));
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Any failure, such as a key missing from the XML so that findPreference returns null,
		// closes the screen instead of leaving it half set up.
		try {
			addPreferencesFromResource(R.xml.preferences_call_forwarding);
			this.alwaysForwardPreference = findPreference(SETTING_CALL_FORWARDING_ALWAYS_FORWARD_KEY);
			this.alwaysForwardPreference.setOnPreferenceChangeListener(this);
			Preference preference = findPreference(SETTING_CALL_FORWARDING_FORWARD_BUSY_KEY);
			preference.setOnPreferenceChangeListener(this);
			preference = findPreference(SETTING_CALL_FORWARDING_FORWARD_UNANSWERED_KEY);
			preference.setOnPreferenceChangeListener(this);
			preference = findPreference(SETTING_CALL_FORWARDING_FORWARD_UNREACHABLE_KEY);
			preference.setOnPreferenceChangeListener(this);
			refreshSummaries();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			try {
				// Wrapped in its own try so that a failure here does not escape onCreate.
				BeamApp.getInstance().clearCaches(this);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	// Rule types: 1 = always, 8 = busy, 16 = unanswered, 4 = unreachable
	private void refreshSummaries() {
		Uri uri;
		try {
			// Fetched again on each refresh, so later change handlers use the most recently
			// obtained services object.
			this.supplementaryServices = OblafenController.getInstance().getTelephonyService().getTasXdms();
			// A null result means no rule of that type exists and shows the disabled text.
			// Otherwise the rule's target is parsed as a Uri, and its username, passed through
			// StyleHelper.stripCountryCode, becomes the summary.
			Object rule = this.supplementaryServices.getCDIVRuleByType(1);
			if (rule == null) {
				this.alwaysForwardPreference.setSummary(getString(R.string.settings_call_forwarding_disabled));
			} else {
				uri = new Uri(((TasCDIVRule) rule).target);
				this.alwaysForwardPreference.setSummary(StyleHelper.stripCountryCode(uri.getUsername()));
			}
			// The same lookup repeats for busy (8), unanswered (16) and unreachable (4), each
			// writing to the preference found by its key.
			rule = this.supplementaryServices.getCDIVRuleByType(8);
			Preference preference = findPreference(SETTING_CALL_FORWARDING_FORWARD_BUSY_KEY);
			if (rule == null) {
				preference.setSummary(getString(R.string.settings_call_forwarding_disabled));
			} else {
				uri = new Uri(((TasCDIVRule) rule).target);
				preference.setSummary(StyleHelper.stripCountryCode(uri.getUsername()));
			}
			rule = this.supplementaryServices.getCDIVRuleByType(16);
			preference = findPreference(SETTING_CALL_FORWARDING_FORWARD_UNANSWERED_KEY);
			if (rule == null) {
				preference.setSummary(getString(R.string.settings_call_forwarding_disabled));
			} else {
				uri = new Uri(((TasCDIVRule) rule).target);
				preference.setSummary(StyleHelper.stripCountryCode(uri.getUsername()));
			}
			rule = this.supplementaryServices.getCDIVRuleByType(4);
			preference = findPreference(SETTING_CALL_FORWARDING_FORWARD_UNREACHABLE_KEY);
			if (rule == null) {
				preference.setSummary(getString(R.string.settings_call_forwarding_disabled));
			} else {
				uri = new Uri(((TasCDIVRule) rule).target);
				preference.setSummary(StyleHelper.stripCountryCode(uri.getUsername()));
			}
		} catch (Exception e) {
			// A failure, including a null services object, stops the remaining summaries (those
			// already set stay) and posts a generic error message.
			e.printStackTrace();
			UIController.postMessage(this, getString(R.string.dialog_info), "error", false);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Each branch first removes any existing rule of its type, then adds one targeting the
		// entered number after ContactHelper formats it as a SIP URI. If formatting or adding
		// throws, the removal has already happened.
		if (preference.getKey().equals(SETTING_CALL_FORWARDING_ALWAYS_FORWARD_KEY)) {
			String target;
			try {
				Object value = newValue;
				// A non-String value throws ClassCastException here; the catch logs it before any
				// rule is touched.
				String number = (String) value;
				this.supplementaryServices.removeCDIVRule(1);
				target = ContactHelper.formatToSipUri(number);
				this.supplementaryServices.addCDIVRule(1, target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (preference.getKey().equals(SETTING_CALL_FORWARDING_FORWARD_BUSY_KEY)) {
			String target;
			try {
				Object value = newValue;
				String number = (String) value;
				this.supplementaryServices.removeCDIVRule(8);
				target = ContactHelper.formatToSipUri(number);
				this.supplementaryServices.addCDIVRule(8, target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (preference.getKey().equals(SETTING_CALL_FORWARDING_FORWARD_UNANSWERED_KEY)) {
			String target;
			try {
				Object value = newValue;
				String number = (String) value;
				this.supplementaryServices.removeCDIVRule(16);
				target = ContactHelper.formatToSipUri(number);
				this.supplementaryServices.addCDIVRule(16, target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (preference.getKey().equals(SETTING_CALL_FORWARDING_FORWARD_UNREACHABLE_KEY)) {
			String target;
			try {
				Object value = newValue;
				String number = (String) value;
				this.supplementaryServices.removeCDIVRule(4);
				target = ContactHelper.formatToSipUri(number);
				this.supplementaryServices.addCDIVRule(4, target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Summaries are rebuilt from the services object, not from newValue, so they show what the
		// service now reports.
		refreshSummaries();
		// Returning false keeps the framework from persisting newValue, so the service's rules
		// remain what the summaries show.
		return false;
	}
}
