package com.meldevo.beam;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lists the activity's wifiEntries, one row per entry, each showing the SSID and a checkbox image.
 * The image's enabled state marks whether that network is on the whitelist. Membership is found by
 * searching the activity's whiteList string for the SSID wrapped in square brackets.
 */
class WifiListAdapter extends BaseAdapter
{
	final SettingsWifiWhiteListActivity activity;

	public WifiListAdapter(SettingsWifiWhiteListActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public int getCount()
	{
		return activity.wifiEntries.size();
	}

	@Override
	public Object getItem(int index)
	{
		return activity.wifiEntries.get(index);
	}

	@Override
	public long getItemId(int index)
	{
		// Item ids are simply positions.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		// Recycled rows are reused, and only a null convertView inflates a new one.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.wifi_white_list_row, null);
		}

		TextView title = (TextView) vi.findViewById(R.id.wifi_white_list_row_title);
		ImageView wifiCheckbox = (ImageView) vi.findViewById(R.id.wifi_white_list_row_checkbox);

		WifiEntry wifiInfo = (WifiEntry) activity.wifiEntries.get(position);

		title.setText(wifiInfo.ssid);
		wifiCheckbox.setEnabled(false);

		// A null or empty whitelist leaves every checkbox disabled.
		if (TextUtils.isEmpty(activity.whiteList))
		{
			wifiCheckbox.setEnabled(false);
		}
		else
		{
			// A plain substring test: for ssid Home the search text is [Home], so a list such as
			// [Home][Work] marks it enabled.
			wifiCheckbox.setEnabled(activity.whiteList.contains("[" + wifiInfo.ssid + "]"));
		}

		return vi;
	}
}
