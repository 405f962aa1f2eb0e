package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

import com.meldevo.utils.Log;

/**
 * Applies the RCS box to the service (which signs it in or out with the new state) and refreshes
 * the screen.
 */
class RestartListener implements DialogInterface.OnClickListener {

    final ServiceControlActivity activity;

    RestartListener(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.serviceApi == null) {
            return;
        }
        try {
            boolean enabled = activity.rcsCheckBox.isChecked();
            activity.serviceApi.setRcsEnabled(enabled, "user");
            activity.updateRcsState();
            activity.updateStatusText();
        } catch (Exception e) {
            Log.logException(e, "ServiceControlActivity: restart failed");
        }
    }
}
