/*
 * Marks the activity's current history entry as read through HistoryHandler, using the activity's
 * content resolver and passing true.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.history.HistoryHandler;

class HistoryRefreshTask2 extends SafeRunnable {
    final MyLocationActivity activity;

    HistoryRefreshTask2(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        HistoryHandler.markEntryRead(activity.getContentResolver(), activity.historyEntry, true);
    }
}
