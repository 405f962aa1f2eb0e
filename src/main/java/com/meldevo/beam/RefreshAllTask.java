/*
 * Runs three keypad screen refreshes in order: the missed-call badge, the scheduled refresh and
 * then the history list itself.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RefreshAllTask extends SafeRunnable {
    final KeypadScreenFragment owner;

    RefreshAllTask(KeypadScreenFragment screen) {
        this.owner = screen;
    }

    @Override
    public void doRun() {
        owner.refreshMissedBadge();
        owner.scheduleRefresh();
        owner.refreshHistoryList();
    }
}
