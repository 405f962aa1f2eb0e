/*
 * Positive-button handler of the add-line dialog: it reads the typed number and the text shown on
 * the type button, then asks the activity to add that line.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class AddLineDialogListener implements DialogInterface.OnClickListener {
    
    PhoneLinesManagementActivity activity;
    EditText numberInput;
    Button typeButton;
    
    AddLineDialogListener(PhoneLinesManagementActivity activity, EditText numberInput, Button typeButton) {
        this.activity = activity;
        this.numberInput = numberInput;
        this.typeButton = typeButton;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        String phoneNumber = numberInput.getText().toString();
        // The type comes from the button's label, which PhoneTypeChoiceListener sets to the chosen
        // lineTypes entry.
        String phoneNumberType = typeButton.getText().toString();
        
        // now add phone number
        activity.addNewLine(phoneNumber, phoneNumberType);
    }
}
