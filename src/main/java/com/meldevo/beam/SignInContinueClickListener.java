/*
 * Dialog button handler that resumes sign-in by calling continueSignIn on the activity. It prints
 * any exception instead of letting it leave the click callback.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInContinueClickListener implements DialogInterface.OnClickListener
{
    final SignInServiceActivity activity;

    SignInContinueClickListener(SignInServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            activity.continueSignIn();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
