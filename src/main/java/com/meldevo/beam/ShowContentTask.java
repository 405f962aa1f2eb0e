/*
 * After a history load, hides the screen's progress bar, calls refreshTab(false), then clears the
 * unread badge, in that order.
 */
package com.meldevo.beam;

import android.view.View;
import com.meldevo.utils.SafeRunnable;

class ShowContentTask extends SafeRunnable {
    final LoadContentTask task;

    ShowContentTask(LoadContentTask task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        task.screen.progressBar.setVisibility(View.GONE);
        task.screen.refreshTab(false);
        task.screen.clearUnreadBadge();
    }
}
