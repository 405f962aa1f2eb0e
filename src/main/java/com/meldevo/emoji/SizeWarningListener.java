/*
 * Positive button of the file-size warning dialog. When hasCheckBox is set, it may turn off future
 * size warnings and may start video compression; otherwise, or with compression unchecked, the
 * file is sent unchanged.
 */
package com.meldevo.emoji;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.meldevo.beam.R;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.portal.controllers.UIController;

class SizeWarningListener implements DialogInterface.OnClickListener {
    final SendFileProcedure procedure;
    /**
     * Set from videoCompressionEnabled by checkFileSizeWarnings; when false both checkboxes are
     * ignored.
     */
    final boolean hasCheckBox;

    SizeWarningListener(SendFileProcedure procedure, boolean hasCheckBox) {
        this.procedure = procedure;
        this.hasCheckBox = hasCheckBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean compress = false;
        if(this.hasCheckBox) {
            CheckBox notAskAgain = (CheckBox)((AlertDialog)dialog).findViewById(R.id.ft_warning_not_ask_again);
            if(notAskAgain != null && notAskAgain.isChecked()) {
                SettingsChatFileShareActivity.setSizeWarningEnabled(UIController.getCurrentActivity(), false);
            }

            CheckBox compressFile = (CheckBox)((AlertDialog)dialog).findViewById(R.id.ft_warning_compress_file);
            // A missing checkbox counts as unchecked, so the send goes ahead.
            compress = compressFile != null && compressFile.isChecked();

        }

        if(compress) {
            this.procedure.compressVideoFile();
            dialog.cancel();
        } else {
            dialog.cancel();
            this.procedure.proceedToSend();
        }

    }
}
