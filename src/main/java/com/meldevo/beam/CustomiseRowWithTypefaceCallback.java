/*
 * Builds a list preference row for choosing a font. The entry value's string loads a Typeface
 * through BeamApp.loadFont for the title, and also selects a preview image through
 * ThemeWrapper.getFontPreviewRes.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ListPreferenceCustomised;
import com.meldevo.beam.views.ThemeWrapper;

class CustomiseRowWithTypefaceCallback implements ListPreferenceCustomised.CallBack
{
	final SettingsCustomiseJoynAppActivity activity;

	CustomiseRowWithTypefaceCallback(SettingsCustomiseJoynAppActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public View buildRow(int index, Object title, Object value, boolean checked)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated per call with no parent.
		View row = inflater.inflate(R.layout.preference_row, null);

		TextView titleTextView = (TextView) row.findViewById(R.id.title);
		titleTextView.setText(title.toString());
		// The title is drawn in the font it names, so each row previews its own option.
		titleTextView.setTypeface(BeamApp.loadFont(activity, value.toString()));

		RadioButton radio = (RadioButton) row.findViewById(R.id.radio);
		radio.setChecked(checked);

		// The same value string is used as for the typeface, which keeps the image and the font in
		// step.
		int imageId = ThemeWrapper.getFontPreviewRes(value.toString());

		ImageView imageView = (ImageView) row.findViewById(R.id.image);
		imageView.setImageResource(imageId);

		return row;
	}
}
