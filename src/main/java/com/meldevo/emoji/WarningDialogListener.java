/*
 * Positive button of the compress warning dialog shown when a video needs compression. It may turn
 * off future size warnings, then either starts video compression or, with the compress box
 * unchecked, closes the activity without sending.
 */
package com.meldevo.emoji;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.meldevo.beam.R;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.portal.controllers.UIController;

class WarningDialogListener implements DialogInterface.OnClickListener {
    final SendFileProcedure procedure;

    WarningDialogListener(SendFileProcedure procedure) {
        this.procedure = procedure;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckBox notAskAgain = (CheckBox)((AlertDialog)dialog).findViewById(R.id.ft_warning_not_ask_again);
        if(notAskAgain != null && notAskAgain.isChecked()) {
            SettingsChatFileShareActivity.setSizeWarningEnabled(UIController.getCurrentActivity(), false);
        }

        CheckBox compressFile = (CheckBox)((AlertDialog)dialog).findViewById(R.id.ft_warning_compress_file);
        if(compressFile.isChecked()) {
            this.procedure.compressVideoFile();
            dialog.cancel();
        } else {
            dialog.cancel();
            // No onSendCancelled here: the callback is not told, the activity just finishes.
            this.procedure.activity.finish();
        }

    }
}
