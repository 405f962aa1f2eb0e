/*
 * Closes and clears the activity's progress dialog if one is open, then reloads the phone line
 * list. Unlike AddLineResultTask, it shows no message.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RefreshLinesTask extends SafeRunnable {
    
    PhoneLinesManagementActivity activity;

    RefreshLinesTask(PhoneLinesManagementActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        
        activity.loadLines();
    }
}
