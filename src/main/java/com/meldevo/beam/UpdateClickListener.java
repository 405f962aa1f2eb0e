/*
 * Update button handler for a type 5 error dialog. It cancels the dialog, then moves the task to
 * the back when finishOnBack is set or opens upgradeLink with ACTION_VIEW otherwise. If starting
 * the view fails, for example when no app handles the link, sign-in is skipped instead.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class UpdateClickListener implements DialogInterface.OnClickListener
{
    final SignInErrorDialogTask dialog;

    UpdateClickListener(SignInErrorDialogTask dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        try
        {
            if (this.dialog.finishOnBack)
            {
                this.dialog.activity.moveTaskToBack(true);
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        this.dialog.upgradeLink);
                // FLAG_ACTIVITY_NEW_TASK opens the link in its own task, separate from the sign-in
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.dialog.activity.startActivity(intent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.dialog.activity.skipSignIn();
        }
    }
}
