package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Redraws the contact display (not as a new call) and then the call state on top of it.
 */
class ResetAndRefreshTask extends SafeRunnable {
    final VoiceCallFragment fragment;

    ResetAndRefreshTask(VoiceCallFragment fragment) {
        this.fragment= fragment;
    }


    @Override
    public void doRun() {
        fragment.setContactDisplay(false);
        fragment.refreshCallState();
    }
}
