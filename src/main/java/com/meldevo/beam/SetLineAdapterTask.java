/*
 * Builds a new PhoneLineAdapter over the given lines, stores it on the activity and sets it as the
 * list adapter, replacing any previous one.
 */
package com.meldevo.beam;

import java.util.ArrayList;

import com.meldevo.utils.SafeRunnable;

class SetLineAdapterTask extends SafeRunnable {
    
    PhoneLinesManagementActivity activity;
    ArrayList lines;

    SetLineAdapterTask(PhoneLinesManagementActivity activity, ArrayList lines) {
        this.activity = activity;
        this.lines = lines;
    }

    public void doRun() {
        activity.adapter = new PhoneLineAdapter(activity, activity, R.layout.phone_line_row, lines);
        activity.setListAdapter(activity.adapter);
    }
}
