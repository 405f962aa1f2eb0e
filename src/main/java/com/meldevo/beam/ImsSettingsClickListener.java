/*
 * Dialog button that leaves the app to configure the IMS service. It cancels the dialog, exits the
 * app and finishes the alert, then starts the settings screen by its action string as a new task.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldevo.beam.app.BeamApp;

class ImsSettingsClickListener implements DialogInterface.OnClickListener {

    final AlertActivity activity;

    ImsSettingsClickListener(AlertActivity alert) {
        this.activity = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        BeamApp.exitApp((Activity) activity);
        activity.finish();

        Intent openConfig = new Intent("com.meldevo.beam.IMS_SERVICE_SETTINGS");
        openConfig.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(openConfig);
    }
}
