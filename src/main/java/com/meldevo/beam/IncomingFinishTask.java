/*
 * SafeRunnable whose doRun finishes the incoming enriched call activity it was given.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class IncomingFinishTask extends SafeRunnable {

    final EnrichedCallIncomingActivity activity;

    IncomingFinishTask(EnrichedCallIncomingActivity activity) {
        this.activity=activity;
    }


    @Override
    public void doRun() {
        activity.finish();
    }
}
