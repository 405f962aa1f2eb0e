/*
 * Handler for the error dialog's main button in the positive slot. With finishOnBack set it only
 * moves the task to the back. Otherwise it cancels the dialog and either skips sign-in or
 * schedules ExitAppTask 100 ms later, with showExitButton as clearData and restartApp as
 * keepLogin.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.utils.TaskScheduler;

class SignInPositiveClickListener
        implements DialogInterface.OnClickListener
{
    final SignInErrorDialogTask dialog;

    SignInPositiveClickListener(SignInErrorDialogTask dialog)
    {
        this.dialog = dialog;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            if (this.dialog.finishOnBack)
            {
                // moveTaskToBack(true) moves the task whatever activity is at its root. Neither
                // skip nor exit happens on this path.
                this.dialog.activity.moveTaskToBack(true);
            }
            else
            {
                dialog.cancel();
                if (this.dialog.activity.allowSkip)
                {
                    this.dialog.activity.skipSignIn();
                }
                else
                {
                    // The exit runs later on the shared timer thread, not inside this click
                    // callback.
                    TaskScheduler.getTimer().schedule(
                            new ExitAppTask(this.dialog.activity, this.dialog.showExitButton,
                                    this.dialog.restartApp), 100);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
