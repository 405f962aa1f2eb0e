package com.meldevo.beam.app;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * Runs when the binding to the service is lost: the app lets go of the service, so the next
 * screen that needs it connects again.
 */
class ServiceDisconnectTask extends SafeRunnable {

    @Override
    public void doRun() {
        Log.log("QuickServiceInit: ServiceDisconnectTask");
        BeamApp app = BeamApp.getInstance();
        if (app != null) {
            app.disconnectFromService();
        }
    }
}
