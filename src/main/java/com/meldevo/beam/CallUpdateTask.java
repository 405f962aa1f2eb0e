/*
 * When run, tells the fragment's listener that the state changed, passing the fragment itself.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class CallUpdateTask extends SafeRunnable {
    final VoiceCallFragment fragment;


    CallUpdateTask(VoiceCallFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void doRun() {
        fragment.listener.onStateChanged(fragment);
    }
}
