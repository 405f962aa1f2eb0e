/*
 * Loads the chat history, then queues ShowContentTask on the UI thread to update the screen.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class LoadContentTask extends SafeRunnable {
    final ChatHistoryFragment screen;

    LoadContentTask(ChatHistoryFragment screen) {
        this.screen = screen;
    }

    @Override
    public void doRun() {
        try {
            // Nothing loads once the fragment has no activity or no view.
            if (screen.getActivity() == null || screen.getView() == null) {
                return;
            }
            Log.logDebug("ChatHistoryScreen: LoadContentTask: isConnected=", BeamApp.isServiceReady());
            screen.loadHistory();
            Activity activity = screen.getActivity();
            if (activity != null)
                activity.runOnUiThread(new ShowContentTask(this));
        } finally {
            // Cleared in finally, including after the early return, so historyLoadTask no longer
            // refers to this finished task.
            screen.historyLoadTask = null;
        }
    }
}
