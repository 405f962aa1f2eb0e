/*
 * Dialog button handler for ReconnectingDialogActivity. It opens the system Wi-Fi settings when
 * TimeFormatter.isOnWifi is true, and the wireless settings otherwise. The finally block dismisses
 * the dialog and finishes the activity whether or not a settings screen started.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final ReconnectingDialogActivity activity;

    WifiSettingsClickListener(ReconnectingDialogActivity reconnectingdialogactivity)
    {
        activity = reconnectingdialogactivity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            if(TimeFormatter.isOnWifi(activity))
                activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            else
                activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
        }
        catch(Throwable throwable)
        {
            // Any failure to start the settings screen, such as ActivityNotFoundException on a
            // device without it, is printed rather than propagated.
            throwable.printStackTrace();
        }
        finally
        {
            dialog.dismiss();
            activity.finish();
        }
    }
}
