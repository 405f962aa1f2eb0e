/*
 * Timer task that reloads the keypad screen's call history in the background each time it fires,
 * printing any Throwable rather than rethrowing it.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class PeriodicRefreshTask extends TimerTask {
    final KeypadScreenFragment owner;

    PeriodicRefreshTask(KeypadScreenFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.loadCallHistoryInBackground();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
