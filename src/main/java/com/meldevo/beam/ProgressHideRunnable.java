/*
 * UI-thread step posted at the end of EditorSaveTask to hide the editor's progress bar.
 */
package com.meldevo.beam;

import android.view.View;

class ProgressHideRunnable implements Runnable {
    final EditorSaveTask task;

    ProgressHideRunnable(EditorSaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressBar.setVisibility(View.GONE);
    }
}
