/*
 * Timer task that tries to answer the call, then finishes the activity. The finally block makes
 * sure the finish happens even if answering throws.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class DelayedFinishTask extends TimerTask
{
    DelayedFinishTask(IncomingCallWhileOnCSActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            this.activity.answerCall();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            this.activity.finish();
        }
    }

    final IncomingCallWhileOnCSActivity activity;
}
