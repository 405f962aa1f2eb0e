/*
 * Runnable whose only step is to finish the given secondary-call activity when executed.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class SecondaryCallFinishTask extends SafeRunnable
{
    SecondaryCallFinishTask(IncomingSecondaryCallActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        activity.finish();
    }

    final IncomingSecondaryCallActivity activity;
}
