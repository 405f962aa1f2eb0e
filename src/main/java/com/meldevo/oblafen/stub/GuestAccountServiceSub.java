/*
 * Fakes a refer service that contacts no one. Each email or SMS refer request starts its own
 * thread, waits about two seconds, then tells the given listener the refer succeeded for the
 * recipient. The message text is ignored.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.SafeRunnable;

import oblafen.refer.ReferListener;
import oblafen.refer.ReferService;

// <debug>
public class GuestAccountServiceSub implements ReferService {

    public String getName() {
        return "guestaccounts";
    }

    public int getState() {
        return 4;
    }

    public void terminate() {
    }

    public void referToEmail(final String to, final String message, final ReferListener listener) {
        // Reports a successful refer after a short delay
        new Thread(new SafeRunnable() {

            public void doRun() {
                try {
                    // An interrupt only cuts the wait short, and the success callback still runs.
                    // It runs on this background thread, not the caller's.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                listener.onReferSent(true, to);
            }
        }).start();
    }

    public void referToSms(final String to, final String message, final ReferListener listener) {
        // Reports a successful refer after a short delay
        new Thread(new SafeRunnable() {

            public void doRun() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                listener.onReferSent(true, to);
            }
        }).start();
    }
}
// </debug>
