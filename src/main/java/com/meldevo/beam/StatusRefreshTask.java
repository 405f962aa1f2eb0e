/*
 * Runnable that calls the keypad screen's updateTabVisibility when run.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class StatusRefreshTask extends SafeRunnable {
    final KeypadScreenFragment owner;

    StatusRefreshTask(KeypadScreenFragment screen) {
        this.owner = screen;
    }

    @Override
    public void doRun() {
        owner.updateTabVisibility();
    }
}
