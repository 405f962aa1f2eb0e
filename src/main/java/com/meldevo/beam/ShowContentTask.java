package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Runs on the UI thread after the history has loaded.
 */
class ShowContentTask extends SafeRunnable {
    final LoadContentTask task;

    ShowContentTask(LoadContentTask task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        // 8 is View.GONE.
        task.screen.progressBar.setVisibility(8);
        task.screen.refreshTab(false);
        task.screen.clearUnreadBadge();
    }
}
