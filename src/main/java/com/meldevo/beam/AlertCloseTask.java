/*
 * Closes the connecting dialog and places the pending call through
 * TimeFormatter.placeWiFiOrCSCall; any exception shows the Wi-Fi calling failure dialog with the
 * call's title.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class AlertCloseTask extends SafeRunnable {
    final AlertActivity activity;

    AlertCloseTask(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        try {
            this.activity.dismissConnectingDialog();
            TimeFormatter.placeWiFiOrCSCall(this.activity, activity.pendingCall.uri.getUri());
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.showWifiCallingFailedDialog(activity.pendingCall.title);
        } finally {
            // Cleared in finally so the pending call is used once, whether placing it succeeded or
            // failed.
            activity.pendingCall = null;
        }

    }
}
