package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.history.HistoryEntry;

/**
 * Posted task that puts an updated history entry in the activity's transfer adapter: it replaces
 * the row of the same transfer, or is appended when the list has none.
 */
class GroupFileTransferTask extends SafeRunnable {
    final GroupFileTransferActivity activity;
    final HistoryEntry entry;

    GroupFileTransferTask(GroupFileTransferActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    public void doRun() {
        if (!activity.adapter.updateEntry(entry)) {
            activity.adapter.addIfAbsent(entry);
        }
    }
}
