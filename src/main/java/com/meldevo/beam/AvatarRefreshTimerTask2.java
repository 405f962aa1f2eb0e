/*
 * Captures the current activity when built and, on each timer tick, posts an AvatarRefreshRunnable
 * to that activity's UI thread, because views must not be touched from the Timer thread.
 */
package com.meldevo.beam;

import android.app.Activity;

import java.util.TimerTask;

import com.meldevo.portal.controllers.UIController;

class AvatarRefreshTimerTask2 extends TimerTask
{
    Activity activity;

    AvatarRefreshTimerTask2()
    {
        activity = UIController.getCurrentActivity();
    }

    public void run()
    {
        activity.runOnUiThread(new AvatarRefreshRunnable(this));
    }
}
