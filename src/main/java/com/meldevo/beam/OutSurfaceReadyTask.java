/*
 * Runs on ThreadManager after the remote video surface is ready and picks the step from callState:
 * accept a ringing call, accept a video offer, or, for an outgoing call, attach remote video if
 * the session is already active. Library errors are printed, not rethrown.
 */
package com.meldevo.beam;

import static com.meldevo.utils.Log.log;

import com.meldevo.utils.SafeRunnable;

import oblafen.OblafenException;

class OutSurfaceReadyTask extends SafeRunnable {

    final HDVideoCallHandler handler;

    OutSurfaceReadyTask(final HDVideoCallHandler handler) {
        this.handler = handler;
    }

    @Override
    public void doRun() {
        try {
            if (handler.callState == CallState.ACCEPT) {
                handler.acceptSession();
            } else if (handler.callState == CallState.ACCEPT_VIDEO_OFFER) {
                handler.acceptVideoOffer();
            } else if (handler.callState == CallState.CREATE) {
                log("HDVideoCallHandler: onVideoOutSurfaceReady: create session video call"); //NON-NLS
                handler.finalizeCreateSession();
            }
        } catch (final OblafenException e) {
            e.printStackTrace();
        }
    }
}
