/*
 * Timer task that, once its delay has passed, posts the failure text to the activity's handler
 * unless the activity is finishing.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class DelayedPostTask extends TimerTask {

    AlertActivity activity;
    String text;
    
    public DelayedPostTask(AlertActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public void run() {
        try {
            // run executes on the timer thread, so the UI work is handed to the handler.
            if (!activity.isFinishing()) {
                activity.handler.post(new ResumeAfterDelayTask(this));                
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
