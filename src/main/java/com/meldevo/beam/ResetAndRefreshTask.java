package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Resets the UI with false and then redraws the call state on top of it.
 */
class ResetAndRefreshTask extends SafeRunnable {
    final VoiceCallFragment fragment;

    ResetAndRefreshTask(VoiceCallFragment fragment) {
        this.fragment= fragment;
    }


    @Override
    public void doRun() {
        fragment.resetUI(false);
        fragment.refreshCallState();
    }
}
