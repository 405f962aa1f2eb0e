package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Leaves the service as it is and puts the RCS box back to the service's state.
 */
class CancelRestartListener implements DialogInterface.OnClickListener {

    final ServiceControlActivity activity;

    CancelRestartListener(ServiceControlActivity activity) {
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
