/*
 * OK-button handler for the sign-in error dialog that cancels the dialog and does nothing else.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInErrorDismissListener implements DialogInterface.OnClickListener
{
    final SignInErrorClickListener owner;


    SignInErrorDismissListener(SignInErrorClickListener listener)
    {
        owner = listener;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
