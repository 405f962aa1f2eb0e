package com.meldevo.beam.serviceui;

import com.meldevo.utils.SafeRunnable;

/**
 * Shows the service state in the control screen's status line.
 */
class StatusRefreshRunnable extends SafeRunnable {

    final ServiceControlActivity activity;

    StatusRefreshRunnable(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        try {
            activity.updateStatusText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
