/*
 * Finishes an add-line request: it closes and clears the activity's progress dialog, shows a
 * notice if adding failed, and reloads the line list in either case.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class AddLineResultTask extends SafeRunnable {
    
    PhoneLinesManagementActivity activity;
    boolean result;
    
    AddLineResultTask(PhoneLinesManagementActivity activity, boolean result) {
        this.activity = activity;
        this.result = result;
    }

    public void doRun() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            // Cleared so that later code sees no dialog is open and does not dismiss this one a
            // second time.
            activity.progressDialog = null;
        }
        
        if (!result)
            UIController.showMessage(activity.getString(R.string.dialog_info), "The new line could not be added.");
                        
        activity.loadLines();
    }
}
