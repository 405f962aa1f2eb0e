/*
 * OK handler for the sign-in warning dialog. onWarningDialogClosed runs before the choice:
 * allowSkip true skips sign-in and false continues it. SignInDialogCancelListener repeats these
 * steps, so the two stay alike only if they are edited together.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInDialogOkListener implements DialogInterface.OnClickListener
{
    final SignInServiceActivity activity;

    SignInDialogOkListener(SignInServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            activity.onWarningDialogClosed();
            if (activity.allowSkip)
            {
                activity.skipSignIn();
            }
            else
            {
                activity.continueSignIn();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
