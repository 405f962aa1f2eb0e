package com.meldevo.beam.serviceui;

import com.meldevo.utils.SafeRunnable;

/**
 * The RCS box was changed: turning the service on or off needs a restart, so it is confirmed
 * first.
 */
class RcsToggleTask extends SafeRunnable {

    final ServiceControlActivity activity;

    RcsToggleTask(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.showRestartDialog();
    }
}
