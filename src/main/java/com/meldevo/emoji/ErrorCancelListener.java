/*
 * Negative button of the single-file compress prompt: dismisses the dialog, then ends the send
 * through onSendCancelled instead of compressing.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;

class ErrorCancelListener implements DialogInterface.OnClickListener {
    final SendFileProcedure procedure;

    ErrorCancelListener(SendFileProcedure procedure) {
        this.procedure = procedure;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.procedure.onSendCancelled();
    }
}
