/*
 * Runnable whose one step asks the keypad screen to run scheduleRefresh, for callers that need
 * that step posted as a task.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RefreshHistoryTask extends SafeRunnable {
    final KeypadScreenFragment owner;

    RefreshHistoryTask(KeypadScreenFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        owner.scheduleRefresh();
    }
}
