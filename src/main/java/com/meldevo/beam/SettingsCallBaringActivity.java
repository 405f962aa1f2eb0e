/*
 * Shows three call-barring checkboxes, for all outgoing, outgoing international and all incoming
 * calls, and keeps them matched to the service returned by getTasXdms. refreshStates reads each
 * state from that service into its checkbox, and onPreferenceChange writes a toggle back as 1 or 0
 * and then reads all states again. The service object is fetched in refreshStates and reused by
 * onPreferenceChange, so onCreate calls refreshStates before any change can happen.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import oblafen.mmtel.MMtelSupplementaryServices;

public class SettingsCallBaringActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    /**
     * These strings must match the keys in the call-baring preferences XML, since findPreference
     * looks each checkbox up by key.
     */
    public static String callBaringTitleKey = "TITLE_PREFERENCE_CALL_BARING_KEY";
    public static String callBaringAllOutgoingKey = "SETTING_CALL_BARING_ALL_OUTGOING_KEY";
    public static String callBaringOutgoingInterKey = "SETTING_CALL_BARING_OUTGOING_INTER_KEY";
    public static String callBaringAllIncomingKey = "SETTING_CALL_BARING_ALL_INCOMING_KEY";

    /**
     * Reassigned on each refreshStates call and used by onPreferenceChange to push changes.
     */
    private MMtelSupplementaryServices callBaringService;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsCallBaringActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_call_baring);
        Preference p = findPreference(callBaringAllOutgoingKey);
        p.setOnPreferenceChangeListener(this);
        p = findPreference(callBaringOutgoingInterKey);
        p.setOnPreferenceChangeListener(this);
        p = findPreference(callBaringAllIncomingKey);
        p.setOnPreferenceChangeListener(this);
        refreshStates();
    }

    private void refreshStates() {
        try {
            callBaringService = OblafenController.getInstance().getTelephonyService().getTasXdms();
            // A state of 1 checks the box with the enabled summary; any other value, such as 0,
            // unchecks it with the disabled summary. The same rule applies to all three
            // checkboxes.
            int state = callBaringService.getBAOC();
            CheckBoxPreference p = (CheckBoxPreference) findPreference(callBaringAllOutgoingKey);
            if(state == 1) {
                p.setSummary(getString(R.string.settings_call_baring_enabled));
                p.setChecked(true);
            } else {
                p.setSummary(getString(R.string.settings_call_baring_disabled));
                p.setChecked(false);
            }
            state = callBaringService.getBAIC();
            p = (CheckBoxPreference) findPreference(callBaringAllIncomingKey);
            if(state == 1) {
                p.setSummary(getString(R.string.settings_call_baring_enabled));
                p.setChecked(true);
            } else {
                p.setSummary(getString(R.string.settings_call_baring_disabled));
                p.setChecked(false);
            }
            state = callBaringService.getBOIC();
            p = (CheckBoxPreference) findPreference(callBaringOutgoingInterKey);
            if(state == 1) {
                p.setSummary(getString(R.string.settings_call_baring_enabled));
                p.setChecked(true);
            } else {
                p.setSummary(getString(R.string.settings_call_baring_disabled));
                p.setChecked(false);
            }
        } catch(Exception e) {
            e.printStackTrace();
            UIController.postMessage(this, getString(R.string.dialog_info), "error", false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if(preference.getKey().equals(callBaringAllOutgoingKey)) {
            try {
                // The new value arrives boxed; true becomes 1 and false 0, the same encoding
                // refreshStates reads back.
                boolean isChecked = (Boolean) newValue;
                int state = isChecked ? 1 : 0;
                callBaringService.configureBAOC(state);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if(preference.getKey().equals(callBaringAllIncomingKey)) {
            try {
                boolean isChecked = (Boolean) newValue;
                int state = isChecked ? 1 : 0;
                callBaringService.configureBAIC(state);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if(preference.getKey().equals(callBaringOutgoingInterKey)) {
            try {
                boolean isChecked = (Boolean) newValue;
                int state = isChecked ? 1 : 0;
                callBaringService.configureBOIC(state);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Re-reads every state, so each checkbox shows what the service reports after the change,
        // not just the tapped value.
        refreshStates();
        // Returning false stops the framework from applying and saving the new value itself;
        // refreshStates has already set the checked state.
        return false;
    }

}
