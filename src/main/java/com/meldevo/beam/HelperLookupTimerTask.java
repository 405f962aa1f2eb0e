/*
 * Debounce timer task that runs DialpadLookupHelper's contact lookup when it fires, printing any
 * exception instead of passing it to the timer.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class HelperLookupTimerTask extends TimerTask {
    final DialpadLookupHelper owner;

    HelperLookupTimerTask(DialpadLookupHelper helper) {
        this.owner = helper;
    }

    @Override
    public void run() {
        try {
            owner.performLookup();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
