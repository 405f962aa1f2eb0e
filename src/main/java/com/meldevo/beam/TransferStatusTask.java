/*
 * Runnable that sets the file-transfer activity's state to 3 and redraws it. It then shows the
 * status text looked up for the stored error code.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class TransferStatusTask extends SafeRunnable
{
    TransferStatusTask(IncomingFileTransferActivity activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    public void doRun() {
        this.activity.state = 3;
        this.activity.refreshUI();
        final String errorText = this.activity.getStatusText(this.errorCode);
        this.activity.showError(errorText);
    }

    final IncomingFileTransferActivity activity;
    private final int errorCode;
}
