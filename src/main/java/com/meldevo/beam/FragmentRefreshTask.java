/*
 * When run, refreshes the fragment's capabilities first and then its call state.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class FragmentRefreshTask extends SafeRunnable {
    /**
     * No constructor sets this field, so it has to be assigned before the task runs.
     */
    VoiceCallFragment fragment;


    @Override
    public void doRun() {
        fragment.refreshCapabilities();
        fragment.refreshCallState();
    }
}
