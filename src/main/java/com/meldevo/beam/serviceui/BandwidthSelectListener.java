package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Stores the video call bandwidth value paired with the picked label.
 */
class BandwidthSelectListener implements DialogInterface.OnClickListener {

    final ServiceSettingsActivity activity;
    final SettingItem item;

    BandwidthSelectListener(ServiceSettingsActivity activity, SettingItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        item.value = ServiceSettingsActivity.videoBitrateValues[which];
        activity.saveSetting(item);
        activity.adapter.notifyDataSetChanged();
    }
}
