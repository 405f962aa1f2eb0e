package com.meldevo.beam.serviceui;

import com.meldevo.utils.SafeRunnable;

/**
 * Ends the sign-out wait on the control screen.
 */
class SignOutDoneRunnable extends SafeRunnable {

    final ServiceControlActivity activity;

    SignOutDoneRunnable(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        try {
            activity.updateStatusText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
