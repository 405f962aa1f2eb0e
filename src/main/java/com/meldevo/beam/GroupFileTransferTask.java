package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.history.HistoryEntry;

/**
 * Posted task that appends one history entry to the activity's transfer adapter.
 */
class GroupFileTransferTask extends SafeRunnable {
    final GroupFileTransferActivity activity;
    final HistoryEntry entry;

    GroupFileTransferTask(GroupFileTransferActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    public void doRun() {
        activity.adapter.addIfAbsent(entry);
    }
}
