/*
 * Dialing rules read from the controller configuration at each call. VoWiFi.DialOnCS and
 * VoWiFi.EmergencyNumbers are semicolon-separated lists. Each entry is either an exact number or a
 * pattern with "?" that matches by prefix, and numbers are compared after separators are stripped.
 */
package com.meldevo.oblafen.telephony;

import android.telephony.PhoneNumberUtils;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

public class WiFiCallingDialingRulesConfig extends WiFiCallingDialingRules {

	@Override
    public boolean isPhoneNumberRestrictedToCS(String number) {
    	boolean res = false;
        String noSeparatorsNumber = PhoneNumberUtils.stripSeparators(number);
   		// A null or empty number is not restricted and falls through to return false.
   		if ((noSeparatorsNumber == null) || (noSeparatorsNumber.length() == 0)) {
		    Log.logDebug("WiFiWhiteList: unexpected number");
    	} else {
            String whiteList = OblafenController.getInstance().getConfig("VoWiFi.DialOnCS");
			// With no DialOnCS entry, no number is restricted to CS.
			if (whiteList != null) {
				String[] numbers = whiteList.split(";");
	            for (String strNum : numbers) {
					if (isNumberMatch(noSeparatorsNumber, strNum)) {
						res = true;
						break;
					}
				}
			}
    	}
    	return res;
    }

	@Override
	public boolean isEmergencyPhoneNumber(String phoneNumber) { 
		// The starting value is never returned, because every branch below reassigns res.
		boolean res = true;
       	String strippedNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
		if ((strippedNumber == null) || (strippedNumber.length() == 0)) {
			res = false;
            Log.logDebug("WiFiWhiteList: unexpected number");
		} else {
            String emergencyNumberList = OblafenController.getInstance().getConfig("VoWiFi.EmergencyNumbers");
			if (emergencyNumberList != null) {
				String[] numbers = emergencyNumberList.split(";");
	            res = false;
	            for (String strNum : numbers) {
					if (isNumberMatch(strippedNumber, strNum)) {
						res = true;
						break;
					}
				}
			} else {
				// With no configured list, the base default is used, which always answers false.
				res = super.isEmergencyPhoneNumber(strippedNumber);
			}
		}
        return res;
	}

	@Override
	public String getName() {
		return "WiFiCallingDialingRulesConfig";
	}

	// A pattern containing "?" matches any number starting with the pattern without the "?" characters
	private boolean isNumberMatch(String number, String pattern) {
		// Example: pattern "112?" gives header "112". "1123" matches because it starts with "112",
		// and "11" fails because it is shorter than the header. A "?" anywhere is dropped, so
		// "1?2" acts as prefix "12", and a pattern of just "?" matches every number.
		boolean res = true;
        if (! number.equals(pattern)) {
            if (pattern.contains("?")) {
				String patternHeader = pattern.replace("?", "");
				if (patternHeader.length() > number.length()) {
					res = false;
				} else {
					String numberStart = number.substring(0, patternHeader.length());
					if (! patternHeader.equals(numberStart)) {
	    	            res = false;
	                }
				}
            } else {
    	        res = false;
            }
        }
		return res;
	}
}
