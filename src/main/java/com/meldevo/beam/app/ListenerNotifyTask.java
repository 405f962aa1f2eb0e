package com.meldevo.beam.app;

import com.meldevo.utils.SafeRunnable;

/**
 * Delivers onServiceInitDelayed to every listener of the given QuickServiceInit, iterating over a snapshot.
 */
class ListenerNotifyTask extends SafeRunnable {
    final QuickServiceInit service;

    ListenerNotifyTask(QuickServiceInit service) {
        this.service = service;
    }

    @Override
    public void doRun() {
        PeriodicRefresher[] listeners = service.getListeners();
        for (PeriodicRefresher listener : listeners) {
            listener.onServiceInitDelayed();
        }
    }
}
