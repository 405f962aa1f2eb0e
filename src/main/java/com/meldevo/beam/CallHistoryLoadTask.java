/*
 * Background load of the keypad screen's call history. It first posts a loading message to the UI
 * handler, then refills owner.callHistory from the history loader, and appends a load-more marker
 * when the loader reports more rows. Last, it posts a HistoryViewUpdateTask, which reads the list
 * built here. Because of that, the view update has to be posted only after the list is settled.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.util.ArrayList;

import oblafen.history.HistoryEntry;

class CallHistoryLoadTask extends SafeRunnable {
    final KeypadScreenFragment owner;

    CallHistoryLoadTask(KeypadScreenFragment screen) {
        this.owner = screen;
    }

    @Override
    public void doRun() {
        // The loading text appears on the first load, when no adapter exists yet, or when the list
        // already has rows. An existing but empty adapter keeps its empty-list message.
        if(owner.recentCallAdapter == null || !owner.recentCallAdapter.isEmpty()) {
            owner.uiHandler.post(new LoadingTextRunnable(this));
        }

        Log.log("KeypadScreenExtended: loadCallHistory: myselfUri =", OblafenController.getInstance().getMyself(), ", callLogLoader=", owner.historyLoader);

        // With no local user URI, no query is made and the history becomes an empty list.
        if(OblafenController.getInstance().getLocalUserUri() != null) {
            if (owner.callHistory == null) {
                owner.callHistory = new ArrayList<CallLogHistoryEntry>();
            } else {
                owner.callHistory.clear();
            }

            // The list returned by getCallLogHistory is the one kept and shown.
            owner.callHistory = owner.historyLoader.getCallLogHistory(owner.getActivity().getContentResolver(), OblafenController.getInstance().getLocalUserUri(), owner.callHistory);
            if (owner.historyLoader.getHasMore()) {
                // At most one marker is appended: if the last entry is already the load-more
                // marker, nothing is added.
                CallLogHistoryEntry last = (CallLogHistoryEntry) owner.callHistory.get(owner.callHistory.size() - 1);
                // Append a "load more" marker entry when more history is available
                if (!last.isLoadMore) {
                    CallLogHistoryEntry historyItem = new CallLogHistoryEntry(new HistoryEntry());
                    historyItem.isLoadMore = true;
                    owner.callHistory.add(historyItem);
                }
            }
        } else {
            owner.callHistory = new ArrayList<CallLogHistoryEntry>();
        }

        // The view update runs on the UI thread and reads the list assigned just above.
        owner.uiHandler.post(new HistoryViewUpdateTask(this));
    }
}
