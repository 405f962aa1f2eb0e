/*
 * Positive button of the multi-file compress prompt. A checked keep-originals box skips
 * compression and checks every file's size; unchecked runs compressAllFiles, which then does the
 * same size check.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;
import android.widget.CheckBox;

class MultiCompressPromptListener implements DialogInterface.OnClickListener {
    final SendFileProcedure procedure;
    final CheckBox checkBox;

    MultiCompressPromptListener(SendFileProcedure procedure, CheckBox checkBox) {
        this.procedure = procedure;
    	this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(this.checkBox.isChecked()) {
        	procedure.checkMultipleFilesSize();
        } else {
        	procedure.compressAllFiles();
        }

    }
}
