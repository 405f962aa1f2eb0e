package com.meldevo.beam.serviceui;

import java.util.TimerTask;

/**
 * Refreshes the control screen's status line on its handler, each time the timer fires.
 */
class StatusPollTask extends TimerTask {

    final ServiceControlActivity activity;

    StatusPollTask(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.post(new StatusRefreshRunnable(activity));
    }
}
