/*
 * Waits for non-Wi-Fi data connectivity and then retries provisioning or registration through the
 * connector's IMS SDK. The wait checks every 500 ms and stops once 30 seconds have passed since
 * the caller's start time. The retry then runs whether or not data came up. If the retry throws,
 * sign-in continues through RetryFailedFallbackTask on the activity's handler.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class RetryProvisioningTask extends SafeRunnable
{
    final SignInServiceActivity activity;
    /**
     * The 30 s budget counts from this caller-supplied time, so any delay before doRun uses it up.
     * A task that starts 10 s after creation waits at most 20 s.
     */
    final long startTime;
    /**
     * 1 retries provisioning and 2 retries registration. Any other value skips the retry, and
     * onRetryStarted is not called.
     */
    final int retryType;

    RetryProvisioningTask(SignInServiceActivity signInServiceActivity, long currentTimeMillis, int targetPosition)
    {
        activity = signInServiceActivity;
        startTime = currentTimeMillis;
        retryType = targetPosition;
    }

    @Override
    public void doRun()
    {
        try
        {
            // Thread.sleep blocks the running thread for up to about 30 s in total.
            while (!UIController.isDataConnectedExceptWifi(activity
                    .getApplicationContext())
                    && System.currentTimeMillis() - startTime < 30000l)
            {
                Log
                        .logDebug("SignInServiceActivity: triggerRetryWithoutWifi: wait for data connectivity");
                Thread.sleep(500l);
            }
        }
        catch (Exception e)
        {
            // An interrupt or a failing connectivity check ends the wait early, and the retry
            // below still runs.
            e.printStackTrace();
        }

        try
        {
            if (retryType == 1)
            {
                BeamApp.getInstance().getConnector()
                        .getImsSdk().retryProvisioning();
                activity.onRetryStarted();
            }
            else if (retryType == 2)
            {
                BeamApp.getInstance().getConnector()
                        .getImsSdk().retryRegistration();
                activity.onRetryStarted();
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            // The fallback is posted rather than called, so continueSignIn runs on the handler's
            // looper thread.
            activity.handler.post(new RetryFailedFallbackTask(
                    this));

        }

    }
}
