/*
 * Factory for notification builders: create logs the device model and returns a new
 * CompatNotificationBuilder for the given Context, the only implementation it returns.
 */
package com.meldevo.beam.notification;

import android.content.Context;
import android.os.Build;

import com.meldevo.utils.Log;

public abstract class NotificationHelper {
    private static String deviceModel = "SCH-R530M";

    public static NotificationBuilder create(Context context) {
        Log.log("NotificationHelper: getAPILevel device name = ", Build.MODEL);

        NotificationBuilder notificationBuilder;
        notificationBuilder = new CompatNotificationBuilder(context);
        return notificationBuilder;
    }

}
