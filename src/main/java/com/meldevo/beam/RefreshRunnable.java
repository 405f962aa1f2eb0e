package com.meldevo.beam;

/**
 * When run, it only asks the bottom bar to refresh its state.
 */
class RefreshRunnable
implements Runnable {
    final ChatActivity activity;

    RefreshRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.bottomBar.refreshState();
    }
}
