/*
 * Notifies the fragment's listener of a state change together with the current session id, or null
 * when the fragment has no session.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class SessionUpdateTask extends SafeRunnable {
    final VoiceCallFragment fragment;


    SessionUpdateTask(VoiceCallFragment fragment) {
        this.fragment= fragment;
    }


    @Override
    public void doRun() {
        fragment.listener.onStateChanged(fragment, fragment.session == null ? null : fragment.session.getSessionId());
    }
}
