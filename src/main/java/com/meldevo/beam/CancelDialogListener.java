package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Dialog button handler whose click only cancels the dialog and leaves the keypad screen as it is.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final KeypadScreenFragment owner;

    CancelDialogListener(KeypadScreenFragment t) {
        this.owner = t;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
