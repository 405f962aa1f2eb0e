/*
 * Chooses a sign-in timeout response from the current network. On Wi-Fi it shows the Wi-Fi warning
 * dialog, on a CDMA 1xRTT connection the connectivity warning dialog, and otherwise a timeout
 * toast. Wi-Fi is tested first, so a Wi-Fi device always gets the first response.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class SignInTimeoutTask extends SafeRunnable
{
    final SignInServiceActivity activity;

    SignInTimeoutTask(SignInServiceActivity signInServiceActivity)
    {
        activity = signInServiceActivity;
    }

    @Override
    public void doRun()
    {
        Log.logDebug("SignInServiceActivity: onSignInTimeout: run");
        if (TimeFormatter.isOnWifi(activity))
        {
            // Both dialog paths use this same field as their guard, so no new dialog opens while
            // one is stored there.
            if (activity.wifiConnectivityWarningDialog == null)
            {
                activity.showWifiWarningDialog();
            }
        }
        else if (UIController.isConnectedToCdma1xRtt(activity))
        {
            Log.logDebug(
                    "SignInServiceActivity: onSignInTimeout: wifiConnectivityWarningDialog=",
                    activity.wifiConnectivityWarningDialog);
            if (activity.wifiConnectivityWarningDialog == null)
            {
                activity.showWifiConnectivityWarningDialog();
            }
        }
        else
        {
            // The toast is the fallback for any other or no connection.
            BeamDialog.showSignInTimeoutToast((Context) activity);
        }
    }
}
