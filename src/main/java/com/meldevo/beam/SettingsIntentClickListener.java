/*
 * Cancels the dialog and opens the settings action carried by the discovered client's info, for a
 * result with request code 101. If the launch throws, sign-in is skipped instead.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class SettingsIntentClickListener implements DialogInterface.OnClickListener
{
    final SignInErrorDialogTask dialog;

    SettingsIntentClickListener(SignInErrorDialogTask dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        try
        {
            // serviceInfo is set by the constructor that selects dialog type 4, the type that
            // installs this listener.
            this.dialog.activity.startActivityForResult(
                    new Intent(
                            this.dialog.serviceInfo.settingsAction),
                    101);
        }
        catch (Exception e)
        {
            // A null serviceInfo, or an action with no matching activity, lands here.
            e.printStackTrace();
            this.dialog.activity.skipSignIn();
        }
    }
}
