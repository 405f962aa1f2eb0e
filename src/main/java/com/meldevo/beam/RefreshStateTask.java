/*
 * When run, asks the fragment to refresh its call state and does nothing else.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RefreshStateTask extends SafeRunnable {
    final VoiceCallFragment fragment;


    RefreshStateTask(VoiceCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        fragment.refreshCallState();
    }
}
