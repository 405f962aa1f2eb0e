/*
 * SafeRunnable that hangs up the call with the session ID of the activity's session, so that
 * session must be set when it runs.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.SafeRunnable;

class IncomingSessionTask extends SafeRunnable {

    final EnrichedCallIncomingActivity activity;

    IncomingSessionTask(EnrichedCallIncomingActivity activity) {
        this.activity=activity;
    }


    @Override
    public void doRun() {
        VoiceCallHandler.getInstance().hangUpCall(activity.session.getSessionId());
    }
}
