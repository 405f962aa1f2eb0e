/*
 * Shows a new video output from OblafenController in the remote video view; initVideo queues this
 * through runOnUiThread. Once that view reports its surface ready, the handler posts
 * OutSurfaceReadyTask.
 */
package com.meldevo.beam;

import static com.meldevo.utils.Log.log;

import com.meldevo.utils.SafeRunnable;

import oblafen.callsetup.VideoOutput;

class InitVideoOutTask extends SafeRunnable {
    final HDVideoCallHandler handler;

    InitVideoOutTask(final HDVideoCallHandler handler) {
        this.handler = handler;
    }

    @Override
    public void doRun() {
        log("HDVideoCallHandler: initVideo: doRun()"); //NON-NLS
        final VideoOutput videoOutCamera = com.meldevo.portal.controllers.OblafenController.getInstance().createVideoOutCamera(false);
        handler.videoOut.show(videoOutCamera);
    }
}
