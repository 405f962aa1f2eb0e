package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ResumeAfterDelayTask extends SafeRunnable {
    
    DelayedPostTask owner;
    
    ResumeAfterDelayTask(DelayedPostTask owner) {
        this.owner = owner;
    }
    
    /**
     * Posted through the activity handler after the delay; owner.text is the failure message
     * shown.
     */
    public void doRun() {
        // Clear the pending call
        owner.activity.pendingCall = null;

        // Close the calling dialog
        owner.activity.dismissConnectingDialog(); 
        owner.activity.showWifiCallingFailedDialog(owner.text);

        // Remove the timeout
        owner.activity.cancelTimeout();
    }
}
