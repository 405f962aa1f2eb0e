/*
 * Removes a line from the call group by its number through the call manager and passes the outcome
 * to the activity. An exception counts as failure.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.SafeRunnable;

class RemoveCallGroupLineTask extends SafeRunnable {
    
    PhoneLinesManagementActivity activity;
    PhoneLineItem line;

    RemoveCallGroupLineTask(PhoneLinesManagementActivity activity, PhoneLineItem line) {
        this.activity = activity;
        this.line = line;
    }

    public void doRun() {
        boolean result = false;
        
        try {
            // Only the item's number is sent; its type and uri play no part in removal.
            result = VoiceCallHandler.getCallManager().removeLineFromCallGroup(line.number);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        activity.onRemoveLineResult(result);
    }
}
