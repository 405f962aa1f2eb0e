/*
 * Cancel handler for the sign-in warning dialog. It reports the close to the activity, then skips
 * sign-in when allowSkip is true and continues it otherwise. It takes the same steps as
 * SignInDialogOkListener, so cancelling and pressing OK end the same way.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInDialogCancelListener implements DialogInterface.OnCancelListener
{
    final SignInServiceActivity activity;

    SignInDialogCancelListener(SignInServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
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
