package com.meldevo.beam;

import java.util.TimerTask;

class DelayedRefreshTask extends TimerTask {

    final KeypadScreenFragment owner;

    DelayedRefreshTask(KeypadScreenFragment t) {
        this.owner = t;
    }

    @Override
    public void run() {
        owner.loadCallHistoryInBackground();
    }
}
