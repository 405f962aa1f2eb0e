package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meldevo.utils.Log;

/**
 * Toggles a tapped Wi-Fi row in or out of the activity's whitelist string. The row checkbox's
 * enabled state serves as the current membership.
 */
class WifiListItemClickListener implements AdapterView.OnItemClickListener
{
	final SettingsWifiWhiteListActivity activity;

	WifiListItemClickListener(SettingsWifiWhiteListActivity activity)
	{
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> adapter, View row, int position, long id)
	{
		try
		{
			ImageView wifiCheckbox = (ImageView) row.findViewById(R.id.wifi_white_list_row_checkbox);
			WifiEntry wifiInfo = (WifiEntry) activity.wifiEntries.get(position);

			Log.log("SettingsWifiWhiteListActivity", ": wifiList s : wifiCheckbox.isEnabled() = ", wifiCheckbox.isEnabled(), ", wifiInfo.SSID = ", wifiInfo.ssid);
			// Enabled means listed: the bracketed SSID is removed by string replace, so removing
			// Home turns [Home][Work] into [Work].
			if (wifiCheckbox.isEnabled())
			{
				wifiCheckbox.setEnabled(false);
				activity.whiteList = activity.whiteList.replace("["+wifiInfo.ssid+"]", "");
				Log.log("SettingsWifiWhiteListActivity", ": onItemClick Enabled = ", activity.whiteList);
			}
			else
			{
				// Adding uses addToWhiteList with the same bracketed form the adapter searches
				// for.
				activity.addToWhiteList("[" + wifiInfo.ssid + "]");
				wifiCheckbox.setEnabled(true);
				Log.log("SettingsWifiWhiteListActivity", ": onItemClick Disabled = ", activity.whiteList);
			}
		}
		catch (Exception e)
		{
			// Any exception is printed and the tap is ignored, so the checkbox and whitelist may
			// be left as they were.
			e.printStackTrace();
		}
	}
}
