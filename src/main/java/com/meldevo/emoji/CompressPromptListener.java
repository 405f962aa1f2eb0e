/*
 * Positive button of the single-file compress prompt. The checkbox offers to keep the original, so
 * checked skips compression and goes straight to the size checks, while unchecked runs
 * compressSingleFile.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;
import android.widget.CheckBox;

class CompressPromptListener implements DialogInterface.OnClickListener {
    final SendFileProcedure procedure;
    final CheckBox checkBox;

    CompressPromptListener(SendFileProcedure procedure, CheckBox checkBox) {
        this.procedure = procedure;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(this.checkBox.isChecked()) {
        	procedure.checkFileSizeWarnings();
        } else {
        	procedure.compressSingleFile();
        }

    }
}
