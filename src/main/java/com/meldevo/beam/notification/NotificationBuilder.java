/*
 * Chainable setter contract for assembling an Android notification: each setter returns the
 * builder so calls can be strung together, and build() produces the Notification from the values
 * set before it; NotificationHelper hands out CompatNotificationBuilder as the implementation.
 */
package com.meldevo.beam.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

public interface NotificationBuilder {
    NotificationBuilder setContentIntent(PendingIntent contentIntent);

    NotificationBuilder setContentTitle(String contentTitle);

    NotificationBuilder setContentText(String contentText);

    NotificationBuilder setSmallIcon(int smallIcon);

    NotificationBuilder setWhen(long when);

    NotificationBuilder setTicker(CharSequence ticker);

    NotificationBuilder setContentInfo(CharSequence info);

    NotificationBuilder setLargeIcon(Bitmap bitmap);

    NotificationBuilder setStyle(NotificationCompat.Style style);

    Notification build();
}
