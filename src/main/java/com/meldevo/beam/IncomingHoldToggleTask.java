/*
 * Answers the incoming call through the voice call handler: when muted is set it answers as a
 * regular call, otherwise it accepts the invitation with the onHold flag.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.SafeRunnable;

class IncomingHoldToggleTask extends SafeRunnable {

    final EnrichedCallIncomingActivity activity;
    final boolean muted;
    final boolean onHold;

    IncomingHoldToggleTask(EnrichedCallIncomingActivity activity, boolean muted, boolean onHold) {
        this.activity=activity;
        this.muted=muted;
        this.onHold=onHold;
    }


    @Override
    public void doRun() {
        if(muted) {
            VoiceCallHandler.getInstance().answerAsRegularCall();
        }else {
            // onHold only matters on this path; the regular-call answer ignores it.
            VoiceCallHandler.getInstance().acceptInvitation(onHold);
        }
    }
}
