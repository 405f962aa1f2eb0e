/*
 * UI-thread step posted at the start of EditorSaveTask to make the editor's progress bar visible.
 */
package com.meldevo.beam;

import android.view.View;

class ProgressShowRunnable implements Runnable {
    final EditorSaveTask task;

    ProgressShowRunnable(EditorSaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressBar.setVisibility(View.VISIBLE);
    }
}
