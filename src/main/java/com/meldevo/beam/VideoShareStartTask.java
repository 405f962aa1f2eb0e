/*
 * Runnable that gives sound and vibration feedback through the shared SoundEffectController
 * instance and UIController.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class VideoShareStartTask extends SafeRunnable
{
    VideoShareStartTask(IncomingVideoShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Plays sound effect 8 and calls vibrate with 300 when run.
     */
    public void doRun() {
        SoundEffectController.getInstance().playSound(8);
        UIController.vibrate(300);
    }

    final IncomingVideoShareActivity activity;
}
