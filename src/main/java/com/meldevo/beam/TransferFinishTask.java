/*
 * Runnable whose only step is to finish the given file-transfer activity when executed.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class TransferFinishTask extends SafeRunnable
{
    TransferFinishTask(IncomingFileTransferActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        this.activity.finish();
    }

    final IncomingFileTransferActivity activity;
}
