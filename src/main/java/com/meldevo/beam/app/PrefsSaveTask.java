/*
 * TimerTask whose run calls BeamApp.savePreferences; any exception is printed and then dropped.
 */
package com.meldevo.beam.app;

import java.util.TimerTask;

class PrefsSaveTask extends TimerTask {
    final BeamApp app;

    PrefsSaveTask(BeamApp app) {
        this.app = app;
    }


    @Override
    public void run() {
        try {
            app.savePreferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
