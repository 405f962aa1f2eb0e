/*
 * Dialog button handler that closes the dialog and asks the alert activity to turn on Wi-Fi
 * calling for the number it was built with.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AlertClickListener implements DialogInterface.OnClickListener {

    final AlertActivity activity;
    final String number;

    AlertClickListener(AlertActivity activity, String number) {
        this.activity=activity;
        this.number=number;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index in which is ignored, so every button of the dialog leads to the same
        // Wi-Fi calling step.
        dialog.dismiss();
        activity.turnOnWifiCalling(activity, number);
    }
}
