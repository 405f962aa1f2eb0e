package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * Holds an error code and message captured at construction and passes both to the activity's
 * onServiceFailed when run. The failure is thus reported on whichever thread runs or receives this
 * task.
 */
class TriggerServiceFailedTask extends SafeRunnable
{
    final SignInServiceActivity activity;
    private final int errorCode;
    private final String errorMessage;

    TriggerServiceFailedTask(SignInServiceActivity signInServiceActivity,
            int errorCode, String errorMessage)
    {
        activity = signInServiceActivity;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void doRun()
    {
        Log.log("SignInServiceActivity: TriggerOnServiceFailedTask");
        activity.onServiceFailed(errorCode, errorMessage);
    }
}
