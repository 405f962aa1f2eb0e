package com.meldevo.beam;

/**
 * The fragment's immediate history load: LoadContentTask, which loads the history off the UI
 * thread, shows it (the loading indicator hidden, the list or its empty text shown) and clears
 * the fragment's historyLoadTask when done. While it is set no second immediate load starts.
 */
class HistoryLoadTask extends LoadContentTask {

    HistoryLoadTask(ChatHistoryFragment fragment) {
        super(fragment);
    }
}
