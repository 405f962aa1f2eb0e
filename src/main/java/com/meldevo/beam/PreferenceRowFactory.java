/*
 * Builds the row views that ListPreferenceCustomised asks its CallBack for, on behalf of
 * SettingsCustomiseJoynAppActivity. Each call inflates a fresh preference_row, sets the title,
 * checks the radio button for the selected entry and shows a theme preview image looked up from
 * the entry's text.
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

class PreferenceRowFactory implements ListPreferenceCustomised.CallBack
{
	final SettingsCustomiseJoynAppActivity activity;
	
	PreferenceRowFactory(SettingsCustomiseJoynAppActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public View buildRow(int index, Object title, Object colourResText, boolean isSelected) 
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.preference_row, null);

		TextView rowTitle = (TextView) row.findViewById(R.id.title);
		// Both title and colourResText must be non-null, as each is read through toString.
		rowTitle.setText(title.toString());
		
		RadioButton radioButton = (RadioButton) row.findViewById(R.id.radio); 
		radioButton.setChecked(isSelected);
		
		int imageResourceId = ThemeWrapper.getThemePreviewRes(colourResText.toString());
		ImageView imageView = (ImageView) row.findViewById(R.id.image);
		imageView.setImageResource(imageResourceId);
		
		return row;
	}
}
