/*
 * Runnable that VoiceCallHandler posts to the UI handler when an outgoing call ends with response
 * status 415, showing the video call codec error toast for that status.
 */
package com.meldevo.portal.controllers;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.utils.SafeRunnable;

class ShowDialogTask2 extends SafeRunnable {
    final VoiceCallHandler owner;
    final int statusCode;

    ShowDialogTask2(VoiceCallHandler owner, int statusCode) {
        this.owner = owner;
        this.statusCode = statusCode;
    }

    @Override
    public void doRun() {
        BeamDialog.showVideoCallCodecErrorToast(UIController.getAppContext(), this.statusCode);
    }
}
