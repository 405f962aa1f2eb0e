/*
 * Dialog button handler that ignores which button was pressed; it cancels the dialog, then
 * finishes the file-transfer activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SimpleTransferDialogListener implements DialogInterface.OnClickListener
{
    SimpleTransferDialogListener(IncomingFileTransferSimpleActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.finish();
    }

    final IncomingFileTransferSimpleActivity activity;
}
