package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Confirms signing out while roaming is not allowed.
 */
class SignOutListener implements DialogInterface.OnClickListener {

    final ServiceControlActivity activity;

    SignOutListener(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.signOut();
    }
}
