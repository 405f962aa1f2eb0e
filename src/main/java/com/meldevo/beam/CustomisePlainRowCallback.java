/*
 * Builds one row of a customised list preference: a new preference_row view with the entry title
 * and a radio button set to the checked state. The index and value arguments play no part in the
 * row.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldevo.beam.views.ListPreferenceCustomised;

class CustomisePlainRowCallback implements ListPreferenceCustomised.CallBack
{
	final SettingsCustomiseJoynAppActivity activity;

	CustomisePlainRowCallback(SettingsCustomiseJoynAppActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public View buildRow(int index, Object title, Object value, boolean checked)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call with no parent, so nothing is recycled.
		View row = inflater.inflate(R.layout.preference_row, null);

		TextView titleTextView = (TextView) row.findViewById(R.id.title);
		// title must be non-null because toString is called on it.
		titleTextView.setText(title.toString());

		RadioButton radio = (RadioButton) row.findViewById(R.id.radio);
		radio.setChecked(checked);

		return row;
	}
}
