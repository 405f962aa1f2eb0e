/*
 * Positive button of the multiple-charges dialog: closes it and sends the files as they are,
 * without compression.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;

class SendOriginalListener implements DialogInterface.OnClickListener {
    final SendFileProcedure procedure;

    SendOriginalListener(SendFileProcedure procedure) {
        this.procedure = procedure;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.procedure.proceedToSend();
    }
}
