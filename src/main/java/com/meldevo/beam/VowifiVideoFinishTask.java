/*
 * Runnable whose only step is to finish the given video activity when executed.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VowifiVideoFinishTask extends SafeRunnable
{
    VowifiVideoFinishTask(IncomingVideoOverVowifiActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        activity.finish();
    }

    final IncomingVideoOverVowifiActivity activity;
}
