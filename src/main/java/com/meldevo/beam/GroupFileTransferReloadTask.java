/*
 * Queued task that calls GroupFileTransferActivity.loadTransfers so the activity reloads its
 * transfers.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class GroupFileTransferReloadTask extends SafeRunnable {
    final GroupFileTransferActivity activity;

    GroupFileTransferReloadTask(GroupFileTransferActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        activity.loadTransfers();
    }
}
