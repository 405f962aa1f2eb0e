/*
 * Stops the fragment's text animator and then hides its refresh bar; both calls happen on every
 * run.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class RefreshBarTask extends SafeRunnable {
    final ContactCardFragment fragment;

    RefreshBarTask(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        Log.log("ContactCardFragment", ": : RefreshBarWhenDiscoveryFinishedTask doRun Called ");
        fragment.stopTextAnimator();
        fragment.setRefreshBarVisible(false);
    }
}
