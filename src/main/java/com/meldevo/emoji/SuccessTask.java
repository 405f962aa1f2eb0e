/*
 * Runs on the UI thread after a successful avatar upload, first closing the progress display and
 * then reporting success through the procedure's callback.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class SuccessTask extends SafeRunnable {


    final AvatarHandler avatarHandler;


    SuccessTask(AvatarHandler avatarHandler) {
        this.avatarHandler = avatarHandler;
    }


    @Override
    public void doRun() {
        avatarHandler.procedure.callback.onProgressDone();
        avatarHandler.procedure.callback.onCaptured();
    }
}
