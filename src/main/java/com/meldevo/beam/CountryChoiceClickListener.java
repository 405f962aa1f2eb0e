/*
 * Handles a pick in the country list dialog: it stores the chosen position on the sign-in
 * activity, shows that country's label on the picker button, then closes the dialog.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CountryChoiceClickListener implements DialogInterface.OnClickListener
{
	final CountryPickerClickListener owner;

	CountryChoiceClickListener(CountryPickerClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// which is the list position, and it is used directly as an index into countryLabels.
		owner.activity.selectedCountry = which;

		owner.button.setText(owner.activity.countryLabels[owner.activity.selectedCountry]);

		dialog.dismiss();
	}
}
