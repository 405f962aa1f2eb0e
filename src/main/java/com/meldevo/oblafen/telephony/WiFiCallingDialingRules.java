/*
 * Base dialing rules and their factory. getInstance returns the Metro rules for a Metro
 * configuration and the config-driven rules otherwise, so it never returns the O2 rules. The
 * defaults send every number to CS and treat no number as an emergency number.
 */
package com.meldevo.oblafen.telephony;

import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.utils.Log;

import oblafen.config.AppSettings;

public class WiFiCallingDialingRules {

    public static WiFiCallingDialingRules getInstance(AppSettings config) {
        return (CustomerVariations.isMetro(config))
                ? new WiFiCallingDialingRulesMetro()
                : new WiFiCallingDialingRulesConfig();
    }

    public boolean isPhoneNumberRestrictedToCS(String number) {
		Log.logDebug("WiFiCallingDialingRules: default implementation, go on CS");
		return true;
    }

	public boolean isEmergencyPhoneNumber(String phoneNumber) { 
		Log.logDebug("WiFiCallingDialingRules: default implementation, go on CS");
		return false;
	}

	public String getName() {
		return "WiFiCallingDialingRules_Default";
	}
}
