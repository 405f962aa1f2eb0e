package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.TimerTask;

/**
 * Timer task that finds the foreground activity when it fires and switches its loading text only
 * if it is a SignInServiceActivity. It holds no activity reference, so nothing happens once
 * another screen is current.
 */
class SwitchLoadingTextTask extends TimerTask
{
    @Override
    public void run()
    {
        try
        {
            Log.logDebug("SignInServiceActivity: SwitchLoadingTextTask: run");
            Activity currentActivity = UIController.getCurrentActivity();
            // A null current activity fails instanceof, so the call is skipped.
            if (currentActivity instanceof SignInServiceActivity)
            {
                ((SignInServiceActivity) currentActivity).switchLoadingText();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
