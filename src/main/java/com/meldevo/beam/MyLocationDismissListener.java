/*
 * Finishes MyLocationActivity whenever its dialog is dismissed, including a dismiss that follows a
 * cancel.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class MyLocationDismissListener implements DialogInterface.OnDismissListener {
    final MyLocationActivity activity;

    MyLocationDismissListener(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
