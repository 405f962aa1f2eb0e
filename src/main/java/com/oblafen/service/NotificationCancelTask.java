/*
 * Timer task that removes the separate reconnecting notification by cancelling ID 6565651, the ID
 * StatusBarHelper.notifyReconnectingIssue posts under.
 */
package com.oblafen.service;

import android.app.NotificationManager;
import android.content.Context;

import java.util.TimerTask;

/**
 * This class is used to cancel the separate reconnecting notification.
 */
class NotificationCancelTask extends TimerTask {
    final StatusBarHelper owner;
    NotificationCancelTask(StatusBarHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((NotificationManager) owner.oblafenService.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(
            6565651);
    }
}
