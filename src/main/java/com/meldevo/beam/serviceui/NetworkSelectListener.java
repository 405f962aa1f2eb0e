package com.meldevo.beam.serviceui;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.Toast;

import com.meldevo.beam.R;

/**
 * Selects the picked network configuration; it takes effect after a restart.
 */
class NetworkSelectListener implements DialogInterface.OnClickListener {

    final ServiceSettingsActivity activity;

    NetworkSelectListener(ServiceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == activity.selectedAccount) {
            return;
        }
        try {
            activity.settingsService.setSetting("SETTING_NETWORK_CONFIG", String.valueOf(which));
            activity.selectedAccount = which;
            activity.settingChanged = true;
            activity.needsRestart = true;
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.service_settings_fail), Toast.LENGTH_LONG).show();
        }
    }
}
