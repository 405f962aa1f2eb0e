package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Restarts the service with the new settings and leaves the screen.
 */
class RestartConfirmListener implements DialogInterface.OnClickListener {

    final ServiceSettingsActivity activity;

    RestartConfirmListener(ServiceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.restartServices();
    }
}
