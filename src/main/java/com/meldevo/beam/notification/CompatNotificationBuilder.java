/*
 * Implements NotificationBuilder on top of the support library's NotificationCompat.Builder, which
 * is created once in the constructor from the given Context. Each setter forwards its value to
 * that builder and returns this, so calls can be chained. Six of the setters also keep the value
 * in a protected field, while content info, large icon and style reach only the wrapped builder.
 * build() turns everything set so far into a Notification.
 */
package com.meldevo.beam.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

public class CompatNotificationBuilder implements NotificationBuilder {
    protected PendingIntent contentIntent;
    protected String contentTitle;
    protected String contentText;
    protected int smallIcon;
    /**
     * Mirrors the last value given to setWhen and stays 0 until then; the field alone is not
     * pushed to the builder.
     */
    protected long when = 0L;
    protected CharSequence ticker;
    protected Context context;
    /**
     * Holds every value set so far: all setters write to it, and build reads from it.
     */
    protected NotificationCompat.Builder builder;

    public CompatNotificationBuilder(Context context) {
        this.context = context;
        this.builder = new NotificationCompat.Builder(context);
    }

    @Override
    public NotificationBuilder setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        builder.setContentIntent(contentIntent);
        return this;
    }

    @Override
    public NotificationBuilder setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
        builder.setContentTitle(contentTitle);
        return this;
    }

    @Override
    public NotificationBuilder setContentText(String contentText) {
        this.contentText = contentText;
        builder.setContentText(contentText);
        return this;
    }

    @Override
    public NotificationBuilder setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        builder.setSmallIcon(smallIcon);
        return this;
    }

    @Override
    public NotificationBuilder setWhen(long when) {
        this.when = when;
        builder.setWhen(when);
        return this;
    }

    @Override
    public NotificationBuilder setTicker(CharSequence ticker) {
        this.ticker = ticker;
        builder.setTicker(ticker);
        return this;
    }

    @Override
    public NotificationBuilder setContentInfo(CharSequence info) {
        builder.setContentInfo(info);
        return this;
    }

    @Override
    public NotificationBuilder setLargeIcon(Bitmap bitmap) {
        builder.setLargeIcon(bitmap);
        return this;
    }

    @Override
    public NotificationBuilder setStyle(NotificationCompat.Style style) {
        builder.setStyle(style);
        return this;
    }

    @Override
    public Notification build() {
        return builder.build();
    }
}
