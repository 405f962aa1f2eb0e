/*
 * Refreshes the back-to-call bar for MyLocationActivity through TimeFormatter, passing the
 * activity in both argument positions.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class LocationRefreshTask extends SafeRunnable {
    final MyLocationActivity activity;

    LocationRefreshTask(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        TimeFormatter.refreshBackToCallBar(this.activity, this.activity);
    }
}
