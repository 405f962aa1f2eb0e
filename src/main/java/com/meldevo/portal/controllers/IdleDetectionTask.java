/*
 * Timer task that checks whether the app is out of the foreground and only logs the result; it
 * changes no state.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.Log;

import java.util.TimerTask;

class IdleDetectionTask extends TimerTask
{
    public void run()
    {
        // Catching Throwable keeps an exception from leaving run, which would otherwise end the
        // java.util.Timer thread and cancel its other tasks.
        try
        {
            boolean isIdleNow = !UIController.isAppInForeground();

            Log.log("IdleDetectionTask: run: DISABLED-- isIdleNow="
                + isIdleNow);
        }
        catch (Throwable e)
        {
            Log.logStackTrace(e, new String[] { "IdleDetectionTask: exception" });
        }
    }
}
