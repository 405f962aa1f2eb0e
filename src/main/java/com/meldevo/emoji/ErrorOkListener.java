/*
 * OK button of the error dialog from showErrorDialog: closes the dialog with cancel() and reports
 * the send as cancelled.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {
    final SendFileProcedure procedure;

    ErrorOkListener(SendFileProcedure procedure) {
        this.procedure = procedure;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.procedure.onSendCancelled();
    }
}
