/*
 * Holds one Wi-Fi network row: its SSID and an enabled flag.
 */
package com.meldevo.beam;

class WifiEntry
{
	final SettingsWifiWhiteListActivity activity;

	WifiEntry(SettingsWifiWhiteListActivity activity)
	{
		this.activity = activity;
	}

	boolean enabled;
	String ssid;
}
