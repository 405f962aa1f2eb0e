/*
 * When run, tells the activity that the network has changed. The activity must implement
 * ActivityCallbacks, or the cast throws ClassCastException.
 */
package com.meldevo.beam.app;

import android.app.Activity;

import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.utils.SafeRunnable;

class PortalActionTask extends SafeRunnable {
    final BeamApp app;
    final Activity activity;

    PortalActionTask(BeamApp BeamApp, Activity activity) {
        this.app = BeamApp;
        this.activity = activity;
    }

    @Override
    public void doRun() {
        ActivityCallbacks callback = (ActivityCallbacks) activity;
        callback.onNetworkChanged();
    }
}
