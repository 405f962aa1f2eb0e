/*
 * Delayed task that finishes whichever activity UIController reports as current, but only if that
 * activity is a VideoOfferActivity and abort has not been called first.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class OfferAutoFinishTask extends SafeRunnable {
    private boolean aborted;

    @Override
    public void doRun() {
        Log.logDebug(new Object[] {
            "VideoOfferPopupActivity: AutoFinishTask: run: abort=", Boolean.valueOf(aborted)
        });
        if (!aborted) {
            Activity activity = UIController.getCurrentActivity();
            if (activity instanceof VideoOfferActivity)
            {
                activity.finish();
                return;
            }
        }
    }

    /**
     * Once this flag is set, any later run does nothing; it cannot undo a run that has already
     * happened.
     */
    final void abort() {
        aborted = true;
    }
}
