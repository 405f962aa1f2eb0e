/*
 * Applies a choice from the phone type list: the chosen index selects an entry of lineTypes, which
 * becomes the type button's label.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class PhoneTypeChoiceListener implements DialogInterface.OnClickListener {
    
    PhoneTypeClickListener owner;
    
    PhoneTypeChoiceListener(PhoneTypeClickListener owner) {
        this.owner = owner;
    }
    
    public void onClick(DialogInterface dialog, int item) {
        owner.phoneTypeButton.setText(PhoneLinesManagementActivity.lineTypes[item]);
        dialog.dismiss();
    }
}
