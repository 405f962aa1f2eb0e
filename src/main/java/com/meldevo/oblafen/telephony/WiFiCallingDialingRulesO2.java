/*
 * O2 dialing rules. A stripped number goes to CS if it starts with 110, 112, "*" or "#", or if it
 * equals a listed number; otherwise it goes over Wi-Fi. An empty number is not restricted.
 */
package com.meldevo.oblafen.telephony;

import android.telephony.PhoneNumberUtils;

import com.meldevo.utils.Log;

public class WiFiCallingDialingRulesO2 extends WiFiCallingDialingRules {

    /**
     * Prefixes, so "1100" and any "*" or "#" code also go to CS.
     */
    private final static String[] ALWAYS_CS_PREFIX = {
        "110",
        "112",
        "*",
        "#"
    } ;

    /**
     * Checked only after no prefix matched, and only by exact equality.
     */
    private final static String[] ALWAYS_CS_NUMBER = {
        "115",
        "+49115",
        "0049115",
        "116117",
        "911", // Emergency
        "22499",
        "222222",
        "22666"
    } ;

    @Override
    public boolean isPhoneNumberRestrictedToCS(String number) {
        boolean res = true;
		String strippedNumber = PhoneNumberUtils.stripSeparators(number);
		// Null or empty input returns false, so the call is allowed over Wi-Fi.
		if ((strippedNumber == null) || (strippedNumber.length() == 0)) {
            Log.logDebug("WiFiWhiteList: unexpected number");
            res = false;
		} else {
			for (String always_cs_prefix : ALWAYS_CS_PREFIX) {
				if (strippedNumber.startsWith(always_cs_prefix)) {
					Log.logDebug("WiFiWhiteList: CS only prefix: ", strippedNumber);
					return res;
				}
            }
	        for (String always_cs_number : ALWAYS_CS_NUMBER) {
		        if (strippedNumber.equals(always_cs_number)) {
                	Log.logDebug("WiFiWhiteList: CS only number: ", strippedNumber);
    		        return res;
		        }
			}
			res = false;
        }
		return res;
    }

	@Override
	public String getName() {
		return "WiFiCallingDialingRulesO2";
	}
}
