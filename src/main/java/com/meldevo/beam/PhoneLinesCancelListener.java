/*
 * Dialog button handler for the phone lines screen that just dismisses the dialog without changing
 * any line.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class PhoneLinesCancelListener implements DialogInterface.OnClickListener {
    
    PhoneLinesManagementActivity activity;
    
    PhoneLinesCancelListener(PhoneLinesManagementActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
