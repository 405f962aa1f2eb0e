/*
 * Refreshes the keypad screen's back-to-call bar through TimeFormatter and then redraws the
 * recent-call list, skipping the redraw while no adapter has been created.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class CallRefreshTask extends SafeRunnable {
    final KeypadScreenFragment owner;

    CallRefreshTask(KeypadScreenFragment screen) {
        this.owner = screen;
    }

    @Override
    public void doRun() {
        Log.log("KeypadScreen: onCallRefreshEvent: ");
        TimeFormatter.refreshBackToCallBar(owner.getActivity(), owner.getView(), owner);

        if (owner.recentCallAdapter != null) {
            owner.recentCallAdapter.notifyDataSetChanged();
        }
    }
}
