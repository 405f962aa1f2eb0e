package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ChatSessionSyncTask extends SafeRunnable {
    final ChatActivity activity;
    final boolean doSwitchToRcs;

    ChatSessionSyncTask(ChatActivity activity, boolean doSwitchToRcs) {
        this.activity = activity;
        this.doSwitchToRcs = doSwitchToRcs;
    }

    /**
     * doSwitchToRcs becomes the first switchToRcs argument, and the second is always false.
     */
    @Override
    public void doRun() {
        activity.bottomBar.switchToRcs(doSwitchToRcs, false);
    }
}
