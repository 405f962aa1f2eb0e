/*
 * Runs on the UI thread after a failed avatar upload, first closing the progress display and then
 * reporting the failure through the procedure's callback.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class FailureTask extends SafeRunnable {


    final AvatarHandler avatarHandler;


    FailureTask(AvatarHandler avatarHandler) {
        this.avatarHandler = avatarHandler;
    }


    @Override
    public void doRun() {
        avatarHandler.procedure.callback.onProgressDone();
        avatarHandler.procedure.callback.onCaptureFailed();
    }
}
