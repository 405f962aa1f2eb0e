/*
 * Dialog button handler that cancels the dialog, then finishes the activity held in its field.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class TransferDialogCancelListener implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.finish();
    }

    IncomingFileTransferActivity activity;
}
