/*
 * Runnable that refreshes only the keypad screen's missed-call badge when run.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ReloadTask extends SafeRunnable {
    final KeypadScreenFragment owner;

    ReloadTask(KeypadScreenFragment screen) {
        this.owner = screen;
    }

    @Override
    public void doRun() {
        owner.refreshMissedBadge();
    }
}
