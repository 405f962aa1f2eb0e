/*
 * When run, checks under the service's lock whether initialization has finished and, if not, asks
 * the service to schedule its listener notification.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class RefreshStatusTask extends SafeRunnable {
    RefreshStatusTask(QuickServiceInit service) {
        this.service = service;
    }

    @Override
    public void doRun() {
        // Holding the service's monitor keeps the check and the scheduling together against other
        // code synchronized on the same instance.
        synchronized (RefreshStatusTask.this.service) {
            // Milliseconds since connecting began, only logged: a start at 1000 read at 4500 gives
            // 3500.
            long t = System.currentTimeMillis() - RefreshStatusTask.this.service.connectStartTime;
            Log.log("QuickServiceInit:RefreshStatusTask: dt=", t);
            Log.log("QuickServiceInit:RefreshStatusTask: isInitComplete:", RefreshStatusTask.this.service.initialized);
            if (RefreshStatusTask.this.service.initialized == false) {
                RefreshStatusTask.this.service.scheduleListenerNotify();
            }
        }
    }


    final QuickServiceInit service;
}
