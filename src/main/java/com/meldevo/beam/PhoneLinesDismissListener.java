/*
 * Dialog button handler that closes its dialog and takes no other action on the phone lines
 * screen.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

   class PhoneLinesDismissListener implements DialogInterface.OnClickListener {
    
    PhoneLinesManagementActivity activity;
    
    PhoneLinesDismissListener(PhoneLinesManagementActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
