package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Loads the chat history off the UI thread and shows it as LoadContentTask does (the loading
 * indicator hidden, the list or its empty text shown). While it is the fragment's historyLoadTask no second
 * immediate load starts; it clears that field when done.
 */
class HistoryLoadTask extends SafeRunnable {
    final ChatHistoryFragment fragment;

    HistoryLoadTask(ChatHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        try {
            new LoadContentTask(fragment).run();
        } finally {
            fragment.historyLoadTask = null;
        }
    }
}
