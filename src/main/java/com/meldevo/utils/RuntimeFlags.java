package com.meldevo.utils;

/**
 * Process-wide switches set at start-up.
 */
public class RuntimeFlags {

	/**
	 * Whether the runtime extras are on; the home screen turns it off when it loads.
	 */
	public static boolean enabled = true;

	private RuntimeFlags() {
	}
}
