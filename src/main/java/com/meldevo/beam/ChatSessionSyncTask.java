package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ChatSessionSyncTask extends SafeRunnable {
    final ChatActivity activity;
    final boolean flag;

    ChatSessionSyncTask(ChatActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    /**
     * flag becomes the first switchToRcs argument, and the second is always false.
     */
    @Override
    public void doRun() {
        activity.bottomBar.switchToRcs(flag, false);
    }
}
