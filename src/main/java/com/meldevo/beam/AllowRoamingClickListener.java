package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Click listener for the Allow Roaming dialog: dismisses the dialog and finishes the dialog activity.
 */
class AllowRoamingClickListener implements DialogInterface.OnClickListener {
    final AllowRoamingDialogActivity activity;

    /**
     * @param dialogActivity activity that shows the dialog
     */
    AllowRoamingClickListener(AllowRoamingDialogActivity dialogActivity) {
        this.activity = dialogActivity;
    }

    @Override
    public void onClick(DialogInterface v, int id) {
        v.dismiss(); // dismiss dialog box
        // Every button click ends the dialog activity after the dialog itself is dismissed.
        activity.finishDialog();
    }
}
