/*
 * When the ReconnectingDialogActivity dialog is cancelled, it dismisses the dialog and finishes
 * the activity, so backing out of the dialog also closes the screen hosting it.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelDismissListener
    implements android.content.DialogInterface.OnCancelListener
{
    final ReconnectingDialogActivity activity;

    CancelDismissListener(ReconnectingDialogActivity reconnectingdialogactivity)
    {
        activity = reconnectingdialogactivity;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        dialoginterface.dismiss();
        activity.finish();
    }
}
