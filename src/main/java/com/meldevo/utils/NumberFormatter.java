package com.meldevo.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Formats a phone number for display in the convention of the device's country. Text that is not
 * a phone number is returned as it is.
 */
public class NumberFormatter {

	private NumberFormatter() {
	}

	public static String format(String number) {
		if (TextUtils.isEmpty(number)) {
			return number;
		}
		String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
		return formatted == null ? number : formatted;
	}
}
