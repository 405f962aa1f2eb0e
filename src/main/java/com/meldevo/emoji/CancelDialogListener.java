/*
 * Cancel listener of the error dialog from showErrorDialog: any cancellation of that dialog ends
 * the send through onSendCancelled.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final SendFileProcedure procedure;

    CancelDialogListener(SendFileProcedure procedure) {
        this.procedure = procedure;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.procedure.onSendCancelled();
    }
}
