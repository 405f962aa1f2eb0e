/*
 * Posted to the activity's handler when a retry throws, so sign-in continues on the activity that
 * the parent retry task holds.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RetryFailedFallbackTask extends SafeRunnable
{
    final RetryProvisioningTask parentTask;

    RetryFailedFallbackTask(RetryProvisioningTask retryProvisioningTask)
    {
        parentTask = retryProvisioningTask;
    }

    @Override
    public void doRun()
    {
        parentTask.activity.continueSignIn();
    }
}
