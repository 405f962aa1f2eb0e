/*
 * Metro dialing rules, checked in a fixed order. Exact CS-only numbers and CS-only prefixes come
 * first. Any number of seven or more characters then goes over Wi-Fi, and shorter numbers go over
 * Wi-Fi only when they are exact or prefix white-list matches. Everything else goes to CS, and an
 * empty number is not restricted.
 */
package com.meldevo.oblafen.telephony;

import android.telephony.PhoneNumberUtils;

import com.meldevo.utils.Log;

public class WiFiCallingDialingRulesMetro extends WiFiCallingDialingRules {

    /**
     * Exact matches here win over every other rule.
     */
    private final static String[] CS_ONLY_LIST = {
        "*228",
        "611",
        "911" // Emergency
    };
    private final static String[] PREFIX_CS_ONLY_PREFIX = {
        "*72"
    } ;
    /**
     * For example, "5551234" has seven characters and returns false. "*725551234" still returns
     * true, because the *72 prefix is checked before the length.
     */
    private static final int WIFI_MIN_LENGTH = 7;
    private final static String[] PREFIX_WIFI_WHITE_LIST = {
        "*67",
        "*82"
    } ;
    private final static String[] WIFI_WHITE_LIST = {
        "*65",
        "*85",
        "*86",
        "62",
        "*62",
        "#62",
        "111",
        "*111",
        "#111",
        "222",
        "*222",
        "#222",
        "225",
        "*225",
        "#225",
        "333",
        "*333",
        "#333",
        "289",
        "*289",
        "#289",
        "*490",
        "*491",
        "*492",
        "*493",
        "*494",
        "*495"
    };

    @Override
    public boolean isPhoneNumberRestrictedToCS(String number) {
		// While the CS-only lists are checked, res is true; while the Wi-Fi lists are checked, it
		// is false.
		boolean res = true;
		String strippedNumber = PhoneNumberUtils.stripSeparators(number);
		if ((strippedNumber == null) || (strippedNumber.length() == 0)) {
            Log.logDebug("WiFiWhiteList: unexpected number");
            res = false;
		} else {
            for (String csOnlyNumber : CS_ONLY_LIST) {
                if (strippedNumber.equals(csOnlyNumber)) {
                    Log.logDebug("WiFiWhiteList: CS only number");
                    return res;
                }
            }
	        for (String csOnlyPrefix : PREFIX_CS_ONLY_PREFIX) {
		        if (strippedNumber.startsWith(csOnlyPrefix)) {
            	    Log.logDebug("WiFiWhiteList: CS only prefix");
                    return res;
				}
            }
    	    res = false;
            if (strippedNumber.length() >= WIFI_MIN_LENGTH) {  // Special numbers are smaller than normal numbers
        	    Log.logDebug("WiFiWhiteList: long number, try over VoWiFi");
    	        return res;
	        }
            for (String wifiWhiteListNumber : WIFI_WHITE_LIST) {
                if (strippedNumber.equals(wifiWhiteListNumber)) {
        	        Log.logDebug("WiFiWhiteList: part of white list, allowed on VoWiFi");
    	            return res;
	            }
            }
			// A prefix match needs no exact entry. For example, "*67123" has six characters, so it
			// passes the length check, and it is allowed through here.
			for (String wifiWhiteListPrefix : PREFIX_WIFI_WHITE_LIST) {
				if (strippedNumber.startsWith(wifiWhiteListPrefix)) {
					Log.logDebug("WiFiWhiteList: part of prefix white list, allowed on VoWiFi");
					return res;
				}
			}
    	    res = true;
        	Log.logDebug("WiFiWhiteList: default return: only go to CS");
    	    return res;
        }
        // Reached only for a null or empty number.
        return res;
    }

	@Override
	public String getName() {
		return "WiFiCallingDialingRulesMetro";
	}
}
