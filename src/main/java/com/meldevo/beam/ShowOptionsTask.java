/*
 * Refreshes the back-to-call bar for the fragment's activity through
 * TimeFormatter.refreshBackToCallBar.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ShowOptionsTask extends SafeRunnable {
    final ContactCardFragment fragment;

    ShowOptionsTask(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        TimeFormatter.refreshBackToCallBar(this.fragment.getActivity(), this.fragment);
    }
}
