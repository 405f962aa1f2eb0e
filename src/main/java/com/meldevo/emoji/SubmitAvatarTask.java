package com.meldevo.emoji;

import android.os.Handler;
import android.os.Looper;

/**
 * The thread the avatar is sent on: gives the procedure a handler on its own looper and starts
 * the send; the handler quits the looper when the send has succeeded or failed.
 */
class SubmitAvatarTask extends Thread {
    final PresenceAvatarProcedure procedure;

    SubmitAvatarTask(PresenceAvatarProcedure procedure) {
        super("SubmitAvatarTask");
        this.procedure = procedure;
    }

    @Override
    public void run() {
        Looper.prepare();
        procedure.handler = new Handler(Looper.myLooper(), new AvatarHandler(procedure));
        procedure.handler.sendEmptyMessage(procedure.MSG_INIT);
        Looper.loop();
    }
}
