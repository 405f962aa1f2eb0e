/*
 * Runs on ThreadManager after the camera surface is ready and picks the step from callState:
 * accept a ringing call, accept a video offer, or create the outgoing session. Both checked
 * exceptions are printed, and the call is left as it is.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.OblafenException;
import oblafen.mmtel.CallAlreadyActiveException;

class SessionStartTask extends SafeRunnable {
    final HDVideoCallHandler handler;

    SessionStartTask(final HDVideoCallHandler handler) {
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
                handler.createSession();
            }
        } catch (final OblafenException e) {
            e.printStackTrace();
        } catch (final CallAlreadyActiveException e) {
            e.printStackTrace();
        }
    }
}
