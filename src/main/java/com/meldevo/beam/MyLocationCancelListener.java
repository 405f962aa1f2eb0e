/*
 * Finishes MyLocationActivity when its dialog is cancelled, so backing out of the dialog also
 * leaves the screen.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class MyLocationCancelListener implements DialogInterface.OnCancelListener {
    final MyLocationActivity activity;

    MyLocationCancelListener(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
