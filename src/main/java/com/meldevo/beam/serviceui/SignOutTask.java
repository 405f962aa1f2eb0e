package com.meldevo.beam.serviceui;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * Signs the service out on a background thread, then closes the progress dialog and refreshes
 * the status on the screen's handler.
 */
class SignOutTask extends SafeRunnable {

    final ServiceControlActivity activity;

    SignOutTask(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        try {
            if (activity.serviceApi != null) {
                activity.serviceApi.connect(false, false);
            }
        } catch (Exception e) {
            Log.logException(e, "ServiceControlActivity: sign out failed");
        }
        activity.handler.post(new SignOutDoneRunnable(activity));
    }
}
