/*
 * Runnable whose only step is to finish the given IncomingCallWhileOnCSActivity when it is
 * executed.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class CallWhileOnCsFinishTask extends SafeRunnable
{
    CallWhileOnCsFinishTask(IncomingCallWhileOnCSActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        this.activity.finish();
    }

    final IncomingCallWhileOnCSActivity activity;
}
