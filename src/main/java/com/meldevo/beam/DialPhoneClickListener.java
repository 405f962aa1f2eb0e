/*
 * Dialog button handler that ignores which button was pressed. It dismisses the dialog, places a
 * call to the stored number as a tel: URI (for example "tel:5551234"), then finishes the alert
 * activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import oblafen.Uri;

class DialPhoneClickListener implements DialogInterface.OnClickListener
{
    DialPhoneClickListener(AlertActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        TimeFormatter.placeCsCallDirectly(this.activity, new Uri("tel:" + this.number));
        this.activity.finish();
    }

    final AlertActivity activity;
    final String number;
}
