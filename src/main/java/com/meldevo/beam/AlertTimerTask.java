/*
 * Timer job that shuts down the shared emoji catalog, if one exists, then cancels the activity's
 * imsDialog and exits the app through BeamApp.exitApp. Because the closing steps sit in finally
 * with their own catch, a failing shutdown still closes the dialog and exits.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.emoji.EmojiCatalog;

import java.util.TimerTask;

class AlertTimerTask extends TimerTask {
    /**
     * Held so the timer thread can reach the dialog and pass the activity to the exit call.
     */
    final AlertActivity activity;

    AlertTimerTask(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            EmojiCatalog ec = EmojiCatalog.getInstance();
            if (ec != null) {
                ec.shutdown();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The dialog is closed and the app exited whatever happened above
            try {
                this.activity.imsDialog.cancel();
                BeamApp.exitApp((Activity) this.activity);
            } catch (Throwable t2) {
                t2.printStackTrace();
            }
        }
    }
}
