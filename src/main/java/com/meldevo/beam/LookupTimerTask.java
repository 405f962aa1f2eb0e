/*
 * Debounce timer task that runs DialpadLookupPresenter's lookup when it fires, printing any
 * Throwable instead of letting it escape the task.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class LookupTimerTask extends TimerTask {
    final DialpadLookupPresenter owner;

    LookupTimerTask(DialpadLookupPresenter dialpadLookupPresenter) {
        this.owner = dialpadLookupPresenter;
    }

    @Override
    public void run() {
        try {
            owner.performLookup();
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
