/*
 * Builds a list preference row with a title and a checked radio button, plus an image chosen from
 * the entry value. The value's string form goes to ThemeWrapper.getBubbleIncomingRes, and the
 * returned resource id is set on the row's image view.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldevo.beam.views.ListPreferenceCustomised;
import com.meldevo.beam.views.ThemeWrapper;

class CustomiseRowCallback implements ListPreferenceCustomised.CallBack
{
	final SettingsCustomiseJoynAppActivity activity;

	CustomiseRowCallback(SettingsCustomiseJoynAppActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public View buildRow(int index, Object title, Object value, boolean checked)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new row without a parent, so nothing is recycled.
		View row = inflater.inflate(R.layout.preference_row, null);

		TextView titleTextView = (TextView) row.findViewById(R.id.title);
		titleTextView.setText(title.toString());

		RadioButton radio = (RadioButton) row.findViewById(R.id.radio);
		radio.setChecked(checked);

		// Both title and value must be non-null, since toString is called on each.
		int imageId = ThemeWrapper.getBubbleIncomingRes(value.toString());

		ImageView imageView = (ImageView) row.findViewById(R.id.image);
		imageView.setImageResource(imageId);

		return row;
	}
}
