/*
 * Adds a phone line to the call group through the voice call manager and reports the outcome to
 * the owning activity. Whenever the call throws, the activity receives false.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class AddCallGroupLineTask extends SafeRunnable {
    
    PhoneLinesManagementActivity activity;
    String lineNumber;
    String lineLabel;
    
    AddCallGroupLineTask(PhoneLinesManagementActivity activity, String lineNumber, String lineLabel) {
        this.activity = activity;
        this.lineNumber = lineNumber;
        this.lineLabel = lineLabel;
    }

    public void doRun() {
        // Starts as false, so an exception from the call manager reaches the activity as a failed
        // add instead of being lost.
        boolean result = false;
        
        try {
            result = VoiceCallHandler.getCallManager().addLineToCallGroup(lineNumber, lineLabel);
            
            Log.logDebug("PhonesLinesManagementActivity: addNewLine: result=", result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        activity.onAddNewLineResult(result);
    }
}
