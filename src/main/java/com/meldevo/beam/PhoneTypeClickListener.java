/*
 * Opens a single-choice dialog of phone line types when the type button is tapped.
 * PhoneTypeChoiceListener then writes the choice back to that button.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

class PhoneTypeClickListener implements View.OnClickListener {
    
    PhoneLinesManagementActivity activity;
    Button phoneTypeButton;
    
    PhoneTypeClickListener(PhoneLinesManagementActivity activity, Button phoneTypeButton) {
        this.activity = activity;
        this.phoneTypeButton = phoneTypeButton;
    }
    
	/** Called when the user taps the phone type button */
	public void onClick(View view) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle("Phone type");

		// Index 0 is preselected every time, whatever the button shows. The items come straight
		// from lineTypes, so item indices match that array.
		dialogBuilder.setSingleChoiceItems(PhoneLinesManagementActivity.lineTypes, 0, new PhoneTypeChoiceListener(this));
		
		final AlertDialog alertdialog = dialogBuilder.create();
		alertdialog.show();
	}
}
