/*
 * Schedules the keypad screen's refresh and redraws the recent-call list right away with its
 * current data, if an adapter exists.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RefreshListTask extends SafeRunnable {
    final KeypadScreenFragment owner;

    RefreshListTask(KeypadScreenFragment screen) {
        this.owner = screen;
    }

    @Override
    public void doRun() {

        owner.scheduleRefresh();
        if (owner.recentCallAdapter != null) {
            owner.recentCallAdapter.notifyDataSetChanged();
        }
    }
}
