/*
 * Hands an incoming MMtelSession to the fullscreen activity's onIncomingSecondaryCall, keeping
 * both in final fields so the call can be posted and run later.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.mmtel.MMtelSession;

class AnswerSessionTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;
    final MMtelSession session;

    AnswerSessionTask(VideoCallFullscreenActivity videocallfullscreenactivity, MMtelSession mmtelsession) {
        super();
        activity = videocallfullscreenactivity;
        session = mmtelsession;
    }

    @Override
    public void doRun() {
        activity.onIncomingSecondaryCall(session);
    }
}
