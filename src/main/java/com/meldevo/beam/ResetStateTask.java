/*
 * Clears the fragment's finishPending flag before notifying its listener, so the listener already
 * sees the flag cleared.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

public class ResetStateTask extends SafeRunnable {
    final VoiceCallFragment fragment;

    public ResetStateTask(VoiceCallFragment fragment) {
        this.fragment= fragment;
    }


    @Override
    public void doRun() {
        fragment.finishPending = false;
        fragment.listener.onStateChanged(fragment);
    }
}
