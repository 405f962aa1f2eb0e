/*
 * Runnable that waits two seconds, then puts a new session stub for a fixed URI into the service's
 * ringing slot and reports state 2; an interrupted sleep is ignored.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.SafeRunnable;

/**
 * Wait a couple seconds, then ring.
 */
class StartOutgoingSequence extends SafeRunnable {
    final TelephonyServiceStub service;

    StartOutgoingSequence(TelephonyServiceStub service) {
        super();
        this.service = service;
    }

    @Override
    public void doRun() {
        try {
            Thread.sleep(2000);
        } catch (Exception ex) {
        }
        
        service.ringingCall = new MMTelSessionStub("sip:+15145550003@ims-core.example", true, service);

        // ringing
        service.setState(2);
    }

}
