/*
 * Dialog button handler that opens the system date and time settings for a result with request
 * code 101. The result is delivered to the sign-in activity. A failure such as no activity
 * handling the action is printed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class DateSettingsClickListener implements DialogInterface.OnClickListener
{
    final SignInServiceActivity activity;

    DateSettingsClickListener(SignInServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
            activity.startActivityForResult(intent, 101);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
