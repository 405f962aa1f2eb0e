/*
 * Dialog button handler that ignores which button was pressed. It cancels the dialog and finishes
 * the file-transfer activity given at construction.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class TransferDialogClickListener implements DialogInterface.OnClickListener
{
    TransferDialogClickListener(IncomingFileTransferActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        this.activity.finish();
    }

    final IncomingFileTransferActivity activity;
}
