/*
 * Timer task that shuts the app down from a sign-in activity. When clearData is set it first asks
 * BeamApp to kill the service, passing keepLogin, and then exits the app through BeamApp with the
 * activity. The sign-in dialog listeners build it from showExitButton and restartApp.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;

import java.util.TimerTask;

class ExitAppTask extends TimerTask
{
    private final boolean clearData;
    private final boolean keepLogin;
    private final SignInServiceActivity activity;

    public ExitAppTask(SignInServiceActivity activity,
            boolean clearData, boolean keepLogin)
    {
        this.clearData = clearData;
        this.keepLogin = keepLogin;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Throwable is caught because an uncaught exception in a java.util.Timer task ends the
        // timer thread and cancels its other tasks.
        try
        {
            Log.logDebug("SignInServiceActivity: ExitApp: run:");
            if (clearData)
            {
                // A failure in killService is caught on its own, so the exit below still happens.
                try
                {
                    BeamApp.getInstance().killService(keepLogin);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            BeamApp.exitApp((Activity) activity);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
