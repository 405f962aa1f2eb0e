/*
 * Confirm button handler of the remove-line dialog: it closes the dialog, then asks the activity
 * to remove the line given at construction.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class RemoveLineConfirmListener implements DialogInterface.OnClickListener {
    
    PhoneLinesManagementActivity activity;
    PhoneLineItem line;
    
    RemoveLineConfirmListener(PhoneLinesManagementActivity activity, PhoneLineItem line) {
        this.activity = activity;
        this.line = line;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        activity.removeLine(line);
    }
}
