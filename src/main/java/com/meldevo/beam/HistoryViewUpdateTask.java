/*
 * UI-thread step that runs after a history load. It binds the keypad screen's callHistory list to
 * the recent-call list view, shows or hides the empty-list message, and installs the long-press
 * handler. It reads the list that the CallHistoryLoadTask it holds has just filled, reaching the
 * screen through that task's owner.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.views.RecentCallAdapter;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class HistoryViewUpdateTask extends SafeRunnable {
    final CallHistoryLoadTask owner;

    HistoryViewUpdateTask(CallHistoryLoadTask t) {
        this.owner = t;
    }

    @Override
    public void doRun() {
        Log.log("KeypadScreenExtended ", " loadCallHistory: mHistory = ", owner.owner.callHistory.size(), ", mRecentCallAdapter = ", owner.owner.recentCallAdapter);
        // The adapter is created and attached on the first load; later loads fill the same list.
        if (owner.owner.recentCallAdapter == null) {
            Log.log("KeypadScreenExtended ", " loadCallHistory: 2 mHistory = ", owner.owner.callHistory.size());
            // The first update creates the adapter over the current callHistory list and attaches
            // it to the list view; later updates only notify it of changes.
            owner.owner.recentCallAdapter = new RecentCallAdapter(owner.owner.getActivity(), R.layout.call_history_new_row,owner.owner.callHistory);
            owner.owner.callListView.setAdapter(owner.owner.recentCallAdapter);
        } else {
            owner.owner.recentCallAdapter.notifyDataSetChanged();
        }

        Log.log("KeypadScreenExtended ", " loadCallHistory: 3 mHistory = ", owner.owner.callHistory.size(), ", mRecentCallAdapter.getCount() = ", owner.owner.recentCallAdapter.getCount());
        View rootView = owner.owner.getView();

        TextView emptyText = (TextView) rootView.findViewById(R.id.keypad_empty_list_text);
        // An empty adapter replaces the loading text with the empty-list message; otherwise the
        // text is hidden.
        if (owner.owner.recentCallAdapter.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.keypad_empty);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        Log.log("KeypadScreenExtended ", " loadCallHistory: mRecentCallAdapter.isEmpty() = ", owner.owner.recentCallAdapter.isEmpty(),
                ", mHistory = ", owner.owner.callHistory == null ? 0 : owner.owner.callHistory.size());

        // The long-press listener is replaced on every update so that it refers to this latest
        // task.
        owner.owner.callListView.setOnItemLongClickListener(new HistoryItemLongClickListener(this));
    }
}
