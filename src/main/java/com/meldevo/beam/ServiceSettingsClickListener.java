/*
 * Dialog button handler that cancels the error dialog, skips sign-in on the activity, and then
 * opens whatever handles the IMS_SERVICE_SETTINGS action. That screen starts as a new task with
 * KILL_SERVER set to true. Sign-in is skipped before the launch, so a failed launch still leaves
 * it skipped.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class ServiceSettingsClickListener implements DialogInterface.OnClickListener
{
    final SignInErrorDialogTask dialog;

    ServiceSettingsClickListener(SignInErrorDialogTask signInErrorDialogTask)
    {
        dialog = signInErrorDialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            dialog.cancel();
            this.dialog.activity.skipSignIn();
            Intent intent = new Intent(
                    "com.meldevo.beam.IMS_SERVICE_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("KILL_SERVER", true);
            this.dialog.activity.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
