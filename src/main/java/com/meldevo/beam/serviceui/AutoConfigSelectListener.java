package com.meldevo.beam.serviceui;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.Toast;

import com.meldevo.beam.R;

/**
 * Stores the picked auto-configuration URL; it takes effect after a restart.
 */
class AutoConfigSelectListener implements DialogInterface.OnClickListener {

    final ServiceSettingsActivity activity;
    final SettingItem item;

    AutoConfigSelectListener(ServiceSettingsActivity activity, SettingItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String url = activity.autoConfigUrls[which];
        try {
            activity.settingsService.setSetting("RCSe.Autoconfig.URL", url);
            item.value = url;
            activity.settingChanged = true;
            activity.needsRestart = true;
            activity.adapter.notifyDataSetChanged();
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.service_settings_fail), Toast.LENGTH_LONG).show();
        }
    }
}
