/*
 * Cancel listener of the video compression progress dialog: backing out of the wait reports the
 * send as cancelled.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final SendFileProcedure procedure;

    ProgressCancelListener(SendFileProcedure procedure) {
        this.procedure = procedure;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    	procedure.onSendCancelled();
    }
}
