/*
 * Negative button of the file-size warning dialog: closes it with cancel() and ends the send
 * through onSendCancelled.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;

class SizeWarningCancelListener implements DialogInterface.OnClickListener {
    final SendFileProcedure procedure;

    SizeWarningCancelListener(SendFileProcedure procedure) {
        this.procedure = procedure;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.procedure.onSendCancelled();
    }
}
