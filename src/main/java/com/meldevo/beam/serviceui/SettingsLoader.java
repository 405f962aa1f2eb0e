package com.meldevo.beam.serviceui;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * Waits on a background thread until the settings service is bound, then builds the settings
 * list on the UI thread. Gives up after 10 seconds or when the screen is finishing.
 */
class SettingsLoader extends SafeRunnable {

    private static final long WAIT_MS = 10000L;
    private static final long STEP_MS = 50L;

    final ServiceSettingsActivity activity;

    SettingsLoader(ServiceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        long waited = 0;
        while (activity.settingsService == null && waited < WAIT_MS && !activity.isFinishing()) {
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                return;
            }
            waited += STEP_MS;
        }
        if (activity.settingsService == null) {
            Log.log("SettingsLoader: no settings service");
            return;
        }
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void doRun() {
                activity.buildSettingsList();
            }
        });
    }
}
