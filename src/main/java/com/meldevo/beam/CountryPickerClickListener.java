/*
 * Opens a single-choice dialog of the activity's country choices when the picker button is tapped;
 * CountryChoiceClickListener then applies the new pick.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

class CountryPickerClickListener implements View.OnClickListener
{
	final SignInServiceActivity activity;
	final Button button;

	CountryPickerClickListener(SignInServiceActivity activity, Button button)
	{
		this.activity = activity;
		this.button = button;
	}

	public void onClick(View v)
	{
		AlertDialog.Builder okBuilder = new AlertDialog.Builder(activity);
		okBuilder.setTitle(R.string.service_sms_prov_pick_country);

		// Passing selectedCountry pre-checks the current pick; the listener gets this instance so
		// it can reach both the activity and the button.
		okBuilder.setSingleChoiceItems(activity.countryChoices, activity.selectedCountry, new CountryChoiceClickListener(this));

		AlertDialog dialog = okBuilder.create();
		dialog.show();
	}
}
