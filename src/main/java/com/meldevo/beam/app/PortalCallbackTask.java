/*
 * Holds an error code and message for an activity and, when run, hands both to its
 * onErrorReported. The activity must implement ActivityCallbacks, or the cast throws
 * ClassCastException.
 */
package com.meldevo.beam.app;

import android.app.Activity;

import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.utils.SafeRunnable;

class PortalCallbackTask extends SafeRunnable {
    PortalCallbackTask(BeamApp BeamApp, Activity activity, int errorCode, String message) {
        this.app = BeamApp;
        this.activity = activity;
        this.code = errorCode;
        this.message = message;
    }

    @Override
    public void doRun() {
        ActivityCallbacks callback = (ActivityCallbacks) PortalCallbackTask.this.activity;
        callback.onErrorReported(PortalCallbackTask.this.code, PortalCallbackTask.this.message);
    }

    final BeamApp app;
    final Activity activity;
    final int code;
    final String message;
}
