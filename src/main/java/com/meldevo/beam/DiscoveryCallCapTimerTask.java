/*
 * Timer task that tells the current foreground activity that the capability discovery has
 * finished, but only if it is a DiscoveryCallCapActivity that is not finishing.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.UIController;

import java.util.TimerTask;

class DiscoveryCallCapTimerTask extends TimerTask {

    @Override
    public void run() {
        Activity activity = UIController.getCurrentActivity();
        // This runs on the Timer's own thread, and instanceof alone already rejects a null
        // activity.
        if (activity != null && activity instanceof DiscoveryCallCapActivity && !activity.isFinishing()) {
            ((DiscoveryCallCapActivity) activity).notifyCapFinished();
        }
    }
}
