package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Closes the dialog and leaves everything as it was.
 */
class EditCancelListener implements DialogInterface.OnClickListener {

    final ServiceSettingsActivity activity;

    EditCancelListener(ServiceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
