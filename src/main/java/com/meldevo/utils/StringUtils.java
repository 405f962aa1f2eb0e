/*
 * Tests exact membership of a string in an array, and trims strings so that blank text becomes
 * null.
 */
package com.meldevo.utils;

public class StringUtils {

	public static boolean containsString(String[] stringArray, String str) {
		boolean found = false;
		for (String string : stringArray) {
			// Array entries may be null, but str must not be.
			if (str.equals(string)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static String trimToNull(String value) {
		if (value != null) {
			value = value.trim();
			if (value != null && value.length() == 0) {
				value = null;
			}
		}
		return value;
	}

}
