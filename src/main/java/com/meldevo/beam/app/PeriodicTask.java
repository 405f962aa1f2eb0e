/*
 * Timer task that calls the refresher's onServiceInitDelayed on each run and prints any throwable,
 * so that a failure does not end the Timer thread.
 */
package com.meldevo.beam.app;

import java.util.TimerTask;

class PeriodicTask extends TimerTask {
    private final PeriodicRefresher target;

    @Override
    public void run() {
        try {
            target.onServiceInitDelayed();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    PeriodicTask(PeriodicRefresher target) {
        this.target = target;
    }
}
