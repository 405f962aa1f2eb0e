/*
 * Runnable whose only step is to finish the given incoming-call overlay activity.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class CallOverlayFinishTask extends SafeRunnable
{
    CallOverlayFinishTask(IncomingCallOverlayActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        activity.finish();
    }

    final IncomingCallOverlayActivity activity;
}
