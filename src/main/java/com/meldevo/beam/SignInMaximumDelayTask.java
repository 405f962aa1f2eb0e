/*
 * Timer task that finds the foreground activity when it fires and passes on the maximum sign-in
 * delay only if that activity is a SignInServiceActivity. It keeps no activity of its own, so it
 * does nothing once another screen is current.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.TimerTask;

class SignInMaximumDelayTask extends TimerTask
{
    @Override
    public void run()
    {
        try
        {
            Log.logDebug("SignInServiceActivity: SignInMaximumDelayTask: run");
            Activity currentActivity = UIController.getCurrentActivity();
            // A null current activity fails instanceof, so the call is skipped.
            if (currentActivity instanceof SignInServiceActivity)
            {
                ((SignInServiceActivity) currentActivity).onSignInMaximumDelay();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
