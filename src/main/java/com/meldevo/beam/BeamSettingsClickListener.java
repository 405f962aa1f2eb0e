/*
 * Dialog button handler that cancels the sign-in error dialog and opens Beam settings for the
 * dialog task's activity, passing false to launch. Exceptions are printed, not rethrown.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class BeamSettingsClickListener implements DialogInterface.OnClickListener
{
    final SignInErrorDialogTask dialog;

    BeamSettingsClickListener(SignInErrorDialogTask signInErrorDialogTask)
    {
        dialog = signInErrorDialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            dialog.cancel();
            // this.dialog is the error dialog task, not the DialogInterface parameter with the
            // same name.
            BeamSettingsActivity.launch(this.dialog.activity, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
