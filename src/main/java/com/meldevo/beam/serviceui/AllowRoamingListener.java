package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.UIController;

/**
 * Allows the service while roaming, from now on.
 */
class AllowRoamingListener implements DialogInterface.OnClickListener {

    final ServiceControlActivity activity;

    AllowRoamingListener(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            activity.serviceApi.setRoamingAllowed(true, true);
        } catch (Exception e) {
            e.printStackTrace();
            UIController.postMessage(activity, "Error", "Failed to connect to service", true);
        }
    }
}
