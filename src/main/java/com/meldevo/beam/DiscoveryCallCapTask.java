/*
 * SafeRunnable whose doRun passes its visibility flag, together with the activity's voice-call
 * flag, to the activity's dialog.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class DiscoveryCallCapTask extends SafeRunnable {

    final DiscoveryCallCapActivity activity;
    final boolean visible;

    DiscoveryCallCapTask(DiscoveryCallCapActivity activity, boolean visible) {
        this.activity=activity;
        this.visible=visible;
    }


    @Override
    public void doRun() {
        activity.dialog.updateVisibility(visible,activity.isVoiceCall);
    }
}
