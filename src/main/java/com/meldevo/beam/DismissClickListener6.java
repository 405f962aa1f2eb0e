/*
 * Button handler for the ReconnectingDialogActivity dialog: it dismisses the dialog and finishes
 * the activity. It ignores which, so every button bound to it closes both.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissClickListener6
    implements android.content.DialogInterface.OnClickListener
{
    final ReconnectingDialogActivity activity;

    DismissClickListener6(ReconnectingDialogActivity reconnectingdialogactivity)
    {
        activity = reconnectingdialogactivity;
    }

    public void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.dismiss();
        activity.finish();
    }
}
