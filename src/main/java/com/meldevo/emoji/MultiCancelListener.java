/*
 * Negative button of the multi-file compress prompt: dismisses the dialog, then ends the whole
 * send through onSendCancelled.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;

class MultiCancelListener implements DialogInterface.OnClickListener {
    final SendFileProcedure procedure;

    MultiCancelListener(SendFileProcedure procedure) {
        this.procedure = procedure;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.procedure.onSendCancelled();
    }
}
