/*
 * Runnable that carries a transfer state code. When run, it passes that code to the activity's
 * handleError, with null as the second argument.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class SimpleTransferUpdateTask extends SafeRunnable
{
    SimpleTransferUpdateTask(IncomingFileTransferSimpleActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    public void doRun() {
        this.activity.handleError(this.state, null);
    }

    final IncomingFileTransferSimpleActivity activity;
    final int state;
}
