/*
 * Ends the fragment's pull-to-refresh with onRefreshComplete, without the icon glow that
 * FinishRefreshTask adds.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class StopDiscoveryTask extends SafeRunnable {
    final ContactCardFragment fragment;

    StopDiscoveryTask(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        fragment.pullToRefresh.onRefreshComplete();
    }
}
