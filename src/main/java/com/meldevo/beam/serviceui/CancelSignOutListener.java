package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Declines signing out: roaming is allowed again, as it was, and the box shows it.
 */
class CancelSignOutListener implements DialogInterface.OnClickListener {

    final ServiceControlActivity activity;

    CancelSignOutListener(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            activity.serviceApi.setRoamingAllowed(true, true);
            activity.updateRcsState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
