/*
 * Handles GCM callbacks. On registration it sends the id to the app server only when push
 * notifications are enabled, and records the outcome with GCMRegistrar; on unregistration it
 * contacts the server only if that record says it is registered. An incoming message whose "from"
 * matches the sender id either starts OblafenService ("message") or posts an upgrade notification
 * that opens a given url ("upgrade-offer"). Every callback except the error handlers catches
 * Throwable and prints it, so failures do not reach the GCM base service.
 */
package com.meldevo.beam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.oblafen.service.OblafenService;
import com.meldevo.beam.views.ServerUtilities;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * A fixed id, so each new upgrade notification replaces the one before it.
     */
    private static int notificationId = 10101010;

    public GCMIntentService() {
        // The same sender id is compared with the "from" field in handleMessage; messages from any
        // other sender are ignored.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.log("GCMIntentService: onError: ", errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        try {
            Log.log("GCMIntentService: onMessage: ", intent, " bundle = ", intent.getExtras());
            handleMessage(context, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        try {
            boolean enabled = PreferencesController.isPushNotificationEnabled(context);
            Log.log("GCMIntentService: onRegistered: isPushNotificationEnabled=", enabled,
                    ", registrationId=", registrationId);
            if (enabled) {
                // Stores whatever registerWithServer returns, so onUnregistered contacts the
                // server only after a registration it reported as successful.
                GCMRegistrar.setRegisteredOnServer(context, ServerUtilities.registerWithServer(context,
                        registrationId));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        try {
            Log.log("GCMIntentService: onUnregistered: ", registrationId);
            if (GCMRegistrar.isRegisteredOnServer(context)) {
                ServerUtilities.unregisterFromServer(context, registrationId);
            } else {
                Log.log("GCMIntentService: onRegistered: Ignoring unregister callback");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.log("GCMIntentService: onRecoverableError: ", errorId);
        // Returning true lets the GCM library keep retrying after a recoverable error.
        return true;
    }

    private void handleMessage(Context context, Intent intent) {
        try {
            Log.log("GCMIntentService: handleMessage: ");
            Bundle bundle = intent.getExtras();
            // A missing "from" or "action" raises a NullPointerException on the equals call, which
            // the catch prints, and the message is dropped.
            String senderId = bundle.getString("from");
            Log.log("GCMIntentService: handleMessage: ", intent, " bundle = ", bundle,
                    " senderId =", senderId);
            if (senderId.equals("YOUR_GCM_SENDER_ID")) {
                String action = bundle.getString("action");
                // Any action other than the two handled here is ignored.
                if (action.equals("message")) {
                    Intent oblafenIntent = new Intent(this, OblafenService.class);
                    oblafenIntent.setAction("com.oblafen.service");
                    startService(oblafenIntent);
                } else if (action.equals("upgrade-offer")) {
                    String url = bundle.getString("url");
                    String version = bundle.getString("version");
                    Log.log("GCMIntentService: handleMessage: url = ", url, " version =", version);
                    NotificationManager nm = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    String appName = context.getString(R.string.app_name);
                    String text = context.getString(R.string.update_notification_text, appName);
                    String title = context.getString(R.string.update_notification_title, appName);
                    Notification notification = new Notification(R.drawable.icon_joyn_mini, text,
                            System.currentTimeMillis());
                    // Auto-cancel removes the notification once the user taps it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Tapping opens the received url with ACTION_VIEW; request code 0 and flags 0
                    // are passed to getActivity.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(
                            Intent.ACTION_VIEW, Uri.parse(url)), 0);
                    notification.setLatestEventInfo(context, title, text, contentIntent);
                    nm.notify(notificationId, notification);
                }
            }
            Log.log("GCMIntentService: handleMessage: done");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
