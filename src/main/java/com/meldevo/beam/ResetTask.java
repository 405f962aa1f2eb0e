/*
 * Runnable that asks the keypad screen to refresh its tab when run.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ResetTask extends SafeRunnable {
    final KeypadScreenFragment owner;

    ResetTask(KeypadScreenFragment screen) {
        this.owner = screen;
    }

    @Override
    public void doRun() {
        owner.refreshTab();
    }
}
