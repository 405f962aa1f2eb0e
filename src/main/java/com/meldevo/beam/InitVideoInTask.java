/*
 * Starts the camera preview in the mini view with the camera source from OblafenController.
 * initVideo posts this task to that view so it runs on the UI thread.
 */
package com.meldevo.beam;

import static com.meldevo.utils.Log.log;

import com.meldevo.utils.SafeRunnable;

import oblafen.callsetup.OrientationListener;

class InitVideoInTask extends SafeRunnable {
    final HDVideoCallHandler handler;

    InitVideoInTask(final HDVideoCallHandler handler) {
        this.handler = handler;
    }

    @Override
    public void doRun() {
        log("HDVideoCallHandler: initVideo: doRun()"); //NON-NLS
        final OrientationListener videoInCamera = com.meldevo.portal.controllers.OblafenController.getInstance().getVideoInCamera();
        handler.miniVideoIn.show(videoInCamera);
        // Runs after show, undoing the true that initVideo set before queuing this task.
        handler.miniVideoIn.setDefaultCamera(false);
    }
}
