/*
 * Timer task that, if it fires before being cancelled, shuts down the service it refers to weakly
 * and then ends the process. Cancelling clears the armed flag, so a run that was already scheduled
 * does nothing.
 */
package com.oblafen.service;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class ExecutionTimeoutTask extends TimerTask {

    ExecutionTimeoutTask(OblafenService service) {
        // The weak reference lets the service be collected while the timer still holds this task;
        // a collected service is skipped.
        this.serviceRef = new WeakReference(service);
    }

    @Override
    public void run() {
        if (armed) {
            OblafenService service = (OblafenService) serviceRef.get();
            if (service != null) {
                service.shutdown();
            }

            // If system did not kill us by now, then do it
            System.exit(0);
            throw new RuntimeException("Max execution timer expired. Need to restart and revalidate license");
        }
    }

    @Override
    public boolean cancel() {
        armed = false;
        return super.cancel();
    }

    private boolean armed = true;
    private final WeakReference serviceRef;

}
