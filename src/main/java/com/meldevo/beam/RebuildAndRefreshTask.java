/*
 * Refreshes the contact card's buddy info, then its presence capabilities, in that order on each
 * run.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RebuildAndRefreshTask extends SafeRunnable {
    final ContactCardFragment fragment;

    RebuildAndRefreshTask(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        this.fragment.refreshBuddyInfo();
        this.fragment.refreshPresenceCaps();
    }
}
