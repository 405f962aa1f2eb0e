package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Stores the value at the picked index and saves it to the service.
 */
class ChoiceSelectListener implements DialogInterface.OnClickListener {

    final ServiceSettingsActivity activity;
    final SettingItem item;
    final String[] choices;

    ChoiceSelectListener(ServiceSettingsActivity activity, SettingItem item, String[] choices) {
        this.activity = activity;
        this.item = item;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < choices.length) {
            item.value = choices[which];
            activity.saveSetting(item);
            activity.adapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
