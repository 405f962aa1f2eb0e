package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Stores the audio bitrate value paired with the picked label.
 */
class BitrateSelectListener implements DialogInterface.OnClickListener {

    final ServiceSettingsActivity activity;
    final SettingItem item;

    BitrateSelectListener(ServiceSettingsActivity activity, SettingItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        item.value = ServiceSettingsActivity.audioBitrateValues[which];
        activity.saveSetting(item);
        activity.adapter.notifyDataSetChanged();
    }
}
