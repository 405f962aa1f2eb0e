/*
 * When run, refreshes the in-call button icons and then sets the activity's hideMenuTask field to
 * null.
 */
package com.meldevo.beam;

class ClearCallRunnable implements Runnable {
    final EnrichedIncallActivity activity;
    ClearCallRunnable(EnrichedIncallActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.updateButtonIcons();
        activity.hideMenuTask = null;
    }
}
