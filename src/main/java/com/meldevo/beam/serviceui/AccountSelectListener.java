package com.meldevo.beam.serviceui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.serviceui.transport.AccountDetails;

import java.util.List;

/**
 * Account pickers of both service screens. On the control screen the pick is one of the preset
 * users, matched against the service's account names and selected as the network configuration,
 * which asks for a restart. On the settings screen the pick is an account of the selected
 * provider, whose credentials are written to the settings.
 */
class AccountSelectListener implements DialogInterface.OnClickListener {

    private final ServiceControlActivity controlActivity;
    private final List accounts;
    private final String[] users;
    private final ServiceSettingsActivity settingsActivity;

    AccountSelectListener(ServiceControlActivity activity, List accounts, String[] users) {
        this.controlActivity = activity;
        this.accounts = accounts;
        this.users = users;
        this.settingsActivity = null;
    }

    AccountSelectListener(ServiceSettingsActivity activity) {
        this.settingsActivity = activity;
        this.controlActivity = null;
        this.accounts = null;
        this.users = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (settingsActivity != null) {
            AccountDetails account = (AccountDetails) settingsActivity.selectedProvider.getItems().get(which);
            settingsActivity.applyAccountSettings(account);
            return;
        }
        int index = controlActivity.indexOfAccount(users[which], accounts);
        if (index < 0) {
            Toast.makeText(controlActivity, controlActivity.getString(R.string.service_control_no_account), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            controlActivity.serviceApi.setSetting("SETTING_NETWORK_CONFIG", String.valueOf(index));
            controlActivity.showRestartDialog();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(controlActivity, controlActivity.getString(R.string.service_settings_fail), Toast.LENGTH_LONG).show();
        }
    }
}
