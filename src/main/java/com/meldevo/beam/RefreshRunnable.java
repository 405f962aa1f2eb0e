package com.meldevo.beam;

/**
 * When run, it opens the bottom bar's share screen.
 */
class RefreshRunnable
implements Runnable {
    final ChatActivity activity;

    RefreshRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.bottomBar.showShareScreen();
    }
}
