/*
 * Reads the call group's numbers and labels from the call manager, turns each number into a
 * PhoneLineItem, and passes the list to the activity. If either array is null, the activity
 * receives an empty list.
 */
package com.meldevo.beam;

import java.util.ArrayList;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.SafeRunnable;

import oblafen.Uri;

class LoadCallGroupLinesTask extends SafeRunnable {
    
    PhoneLinesManagementActivity activity;

    LoadCallGroupLinesTask(PhoneLinesManagementActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        String[] callGroupLines = VoiceCallHandler.getCallManager().getCallGroupLines();
        String[] callGroupLabels = VoiceCallHandler.getCallManager().getCallGroupLabels();
        
        ArrayList lines = new ArrayList(3);
        
        if (callGroupLines != null && callGroupLabels != null) {
            // Labels are used only when both arrays have the same length. Otherwise every item's
            // label and type are null.
            boolean linesAndLabels = callGroupLines.length == callGroupLabels.length;
            
            for (String item : callGroupLines) {
                String label = null;
                
                if (linesAndLabels)
                    label = callGroupLabels[lines.size()];

                PhoneLineItem lineItem = new PhoneLineItem();
                lineItem.type = label;
                lineItem.number=  item;
                lineItem.uri = new Uri(item, label);
                lines.add(lineItem);
            }
        } 
        
        activity.updateList(lines);
    }
}
