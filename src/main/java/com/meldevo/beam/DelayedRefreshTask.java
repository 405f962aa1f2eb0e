/*
 * Timer task that reloads the keypad screen's call history in the background each time it fires.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class DelayedRefreshTask extends TimerTask {

    final KeypadScreenFragment owner;

    DelayedRefreshTask(KeypadScreenFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loadCallHistoryInBackground();
    }
}
