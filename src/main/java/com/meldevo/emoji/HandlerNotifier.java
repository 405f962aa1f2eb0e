/*
 * Posts MSG_SUBMITTING to the procedure's handler, read when run, so a handler set later is used
 * and null skips the message.
 */
package com.meldevo.emoji;

class HandlerNotifier implements Runnable {
    final PresenceAvatarProcedure proc;

    HandlerNotifier(PresenceAvatarProcedure procedure) {
        this.proc = procedure;
    }

    @Override
    public void run() {
        if(this.proc.handler != null) {
            this.proc.handler.sendEmptyMessage(this.proc.MSG_SUBMITTING);
        }

    }
}
