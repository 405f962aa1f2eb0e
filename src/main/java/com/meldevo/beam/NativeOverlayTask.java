/*
 * SafeRunnable that, when run, calls the overlay activity's refreshCaps with the enabled flag
 * fixed at construction.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class NativeOverlayTask extends SafeRunnable {

    final DialerNativeOverlayActivity activity;
    private final boolean enabled;

    NativeOverlayTask(DialerNativeOverlayActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }


    @Override
    public void doRun() {
        activity.refreshCaps(enabled);
    }
}
