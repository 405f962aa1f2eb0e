package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Keeps roaming disallowed and clears the box again.
 */
class DenyRoamingListener implements DialogInterface.OnClickListener {

    final ServiceControlActivity activity;

    DenyRoamingListener(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            activity.updateRcsState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
