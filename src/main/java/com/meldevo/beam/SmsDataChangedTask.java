/*
 * Reloads the chat when SMS data changes. refreshAdapter(true) and then loadHistory run with
 * smsDataLoading set to true.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class SmsDataChangedTask
extends SafeRunnable {
    final ChatActivity activity;

    SmsDataChangedTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        try {
            this.activity.smsDataLoading = true;
            Log.logDebug("ChatActivity: onSmsDataChanged: run");
            this.activity.refreshAdapter(true);
            this.activity.loadHistory();
        }
        finally {
            // The flag is cleared in finally, so it returns to false even when either call throws.
            this.activity.smsDataLoading = false;
        }
    }
}
