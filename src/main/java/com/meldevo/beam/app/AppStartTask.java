/*
 * When run, tells the given app to disconnect from its service, nothing more.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.SafeRunnable;

class AppStartTask extends SafeRunnable {
    final BeamApp app;

    AppStartTask(BeamApp app) {
        this.app = app;
    }

    @Override
    public void doRun() {
        app.disconnectFromService();
    }
}
