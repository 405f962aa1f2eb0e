/*
 * Negative button of the multiple-charges dialog: closes the dialog with cancel() and then ends
 * the send through onSendCancelled.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;

class CancelPromptListener implements DialogInterface.OnClickListener {
    final SendFileProcedure procedure;

    CancelPromptListener(SendFileProcedure procedure) {
        this.procedure = procedure;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.procedure.onSendCancelled();
    }
}
