/*
 * Dialog button handler that just dismisses the dialog, leaving the picker's selection untouched.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ContactPickerDismissListener implements DialogInterface.OnClickListener {
    final GenericContactPickerActivity activity;

    ContactPickerDismissListener(GenericContactPickerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
