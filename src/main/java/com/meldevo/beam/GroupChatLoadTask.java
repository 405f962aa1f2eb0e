/*
 * Runs loadContent on the calling thread, then posts GroupChatLoadDoneTask to the activity's
 * handler to show the results.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class GroupChatLoadTask extends SafeRunnable {
    final GroupChatContactPickerActivity activity;

    GroupChatLoadTask(GroupChatContactPickerActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        activity.loadContent();
        activity.handler.post(new GroupChatLoadDoneTask(this));
    }
}
