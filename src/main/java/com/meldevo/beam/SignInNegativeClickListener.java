/*
 * Handler for the error dialog's main button when type 5 puts it in the negative slot. It cancels
 * the dialog, then skips sign-in when allowed. Otherwise it schedules ExitAppTask on the shared
 * timer, with showExitButton as clearData and restartApp as keepLogin. It never checks
 * finishOnBack.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.utils.TaskScheduler;

class SignInNegativeClickListener
        implements DialogInterface.OnClickListener
{
    final SignInErrorDialogTask dialog;

    SignInNegativeClickListener(SignInErrorDialogTask signInErrorDialogTask)
    {
        dialog = signInErrorDialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            dialog.cancel();
            if (this.dialog.activity.allowSkip)
            {
                this.dialog.activity.skipSignIn();
            }
            else
            {
                // The exit runs on the timer thread 100 ms later, after this click callback has
                // returned.
                TaskScheduler.getTimer().schedule(
                        new ExitAppTask(this.dialog.activity, this.dialog.showExitButton,
                                this.dialog.restartApp), 100);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
