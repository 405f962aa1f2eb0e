package com.meldevo.beam.serviceui;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Saves the text typed in the edit dialog as the setting's new value.
 */
class EditSaveListener implements DialogInterface.OnClickListener {

    final ServiceSettingsActivity activity;
    final EditText input;
    final SettingItem item;
    final int position;

    EditSaveListener(ServiceSettingsActivity activity, EditText input, SettingItem item, int position) {
        this.activity = activity;
        this.input = input;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        item.value = input.getText().toString();
        activity.saveSetting(item);
        activity.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
