/*
 * Receives provisioning one-time codes by SMS and passes them to the client's ProvisioningManager.
 * init registers one receiver for data SMS on two ports, for ordinary SMS and for a simulation
 * action, and adds one content observer per allowed sender. Ordinary SMS from allowed senders, or
 * with the provisioning prefix from the dedicated number, are consumed by aborting the broadcast.
 * Messages from other senders are forwarded once to the app with their thread id, and unregister
 * removes the observers and every receiver registration.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.core.SmsHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.config.AppSettings;
import oblafen.provisioning.ProvisioningManager;

public class ProvisioningSMSReceiver extends BroadcastReceiver {

    /**
     * Used when the config names no senders.
     */
    private static final String[] DEFAULT_SENDERS = {"+34600000001", "55501", "+15555550100", "+34600000002"};

    private AppSettings config;
    /**
     * Filled by init; when a later init finds no list in the config, the previous entries are
     * kept.
     */
    private String[] allowedSenders;
    Context context;
    /**
     * SmsObserver instances registered in init, kept so unregister can remove each one.
     */
    private final ArrayList observers = new ArrayList(5);

    public void init(final Context context, final AppSettings config) {
        this.config = config;
        this.context = context;
        // The config list is comma-separated, so "a,b" gives two entries. A null list, or one made
        // only of commas that splits into no entries, falls back to DEFAULT_SENDERS.
        final String senderList = config.provisioningSmsSenders;
        if (senderList != null) {
            allowedSenders = senderList.split(",");
        }
        if (allowedSenders == null || allowedSenders.length == 0) {
            allowedSenders = DEFAULT_SENDERS;
        }
        Log.logDebug("ProvisioningSMSReceiver: init: senderString=", senderList);
        for (String sender : allowedSenders) {
            Log.logDebug("ProvisioningSMSReceiver: init: allowedSenderList: ", sender);
        }
        // Data SMS are matched by the sms scheme, the localhost authority and the port. The same
        // receiver object is registered for every filter, and a single unregisterReceiver call
        // removes all of them.
        registerDataListener(context, 16500);
        registerDataListener(context, 37273);
        registerSmsListener(context);
        final IntentFilter filter = new IntentFilter("com.meldevo.beam.mock.DATA_SMS"); // simulation
        // The simulation broadcast is delivered only from senders that hold the given permission;
        // the null scheduler means onReceive runs on the main thread.
        context.registerReceiver(this, filter, "com.meldevo.beam2.ACCESS_BEAM", null);
        Log.logDebug("ProvisioningSMSReceiver: registered a data SMS simulation receiver");
        for (String sender : allowedSenders) {
            registerSmsObserver(context, sender);
        }
        Log.logDebug("ProvisioningSMSReceiver: register complete");
    }

    private void registerDataListener(final Context context, final int port) {
        IntentFilter filter = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
        filter.addDataScheme("sms");
        filter.addDataAuthority("localhost", Integer.toString(port));
        context.registerReceiver(this, filter);
        Log.logDebug("ProvisioningSMSReceiver: registered a data SMS listener on port " + port);
    }

    private void registerSmsListener(final Context context) {
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        context.registerReceiver(this, filter);
        Log.logDebug("ProvisioningSMSReceiver: registered a normal SMS listener");
    }

    public void unregister(final Context context) {
        unregisterObservers(context);
        try {
            // Removes every registration made in init; if init never ran, the exception is caught
            // and printed.
            context.unregisterReceiver(this);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        Log.logDebug("ProvisioningSMSReceiver: unregister complete");
    }

    private void registerSmsObserver(final Context context, final String sender) {
        Log.log(new Object[]{"ProvisioningSMSReceiver: registerSmsObserver"});
        try {
            // Added to the list before registering, so unregisterObservers also tries observers
            // whose registration failed; that attempt's error is caught.
            SmsObserver observer = new SmsObserver(this, new Handler(), sender);
            observers.add(observer);
            // Watches the SMS content URI for this address, including descendant URIs.
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms?address=" + sender), true, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterObservers(final Context context) {
        Log.log(new Object[]{"ProvisioningSMSReceiver: unregisterObserver"});
        try {
            for (Object obj : observers) {
                SmsObserver observer = (SmsObserver) obj;
                try {
                    context.getContentResolver().unregisterContentObserver(observer);
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }
            }
        } finally {
            // Cleared in finally, so a second unregister finds nothing to remove.
            observers.clear();
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            final String action = intent.getAction();
            Log.logDebug("ProvisioningSMSReceiver: onReceive: action=", action);
            Log.logIntent(intent);

            // Data SMS and the simulation action go straight to the code path with no sender
            // check; only ordinary SMS are filtered by sender.
            if ("android.intent.action.DATA_SMS_RECEIVED".equals(action)) {
                handleDataSms(intent);
            } else if ("com.meldevo.beam.mock.DATA_SMS".equals(action)) {
                String smsContents = intent.getStringExtra("smsContents");
                Log.logDebug("ProvisioningSMSReceiver: SIMULATE: smsContents received");
                supplyOtp(smsContents);
            } else if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
                handleSmsReceived(intent);
            }

        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    private void handleDataSms(final Intent intent) throws OblafenException {
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Each PDU body is supplied as a separate code. A bundle without "pdus" throws here
            // and is caught in onReceive.
            final Object[] pdusObj = (Object[]) bundle.get("pdus");
            for (Object elem : pdusObj) {
                final SmsMessage recMsg = SmsMessage.createFromPdu((byte[]) elem);
                final String smsOtpCode = recMsg.getMessageBody();
                Log.logDebug("ProvisioningSMSReceiver: onReceive: isInitialized=", Boolean.valueOf(OblafenController.hasClient()),
                        ", OblafenApiController=", OblafenApiController.getInstance(), ", recMsg=", recMsg);
                supplyOtp(smsOtpCode);
            }
        }
    }

    private void supplyOtp(String smsOtpCode) throws OblafenException {
        // Without a client, the code is dropped without notice.
        if (OblafenController.hasClient()) {
            ProvisioningManager manager = (ProvisioningManager) OblafenController.getClientImpl().getService("ProvisioningManager");
            manager.supplySMSProvisioningOTP(smsOtpCode);
        }
    }

    private void handleSmsReceived(Intent intent) throws OblafenException {
        final Bundle bundle = intent.getExtras();

        // Unlike the data path, the bundle is not null-checked; any exception ends up in
        // onReceive's catch.
        final Object[] pdusObj = (Object[]) bundle.get("pdus");
        String userSender = null;
        for (Object elem : pdusObj) {
            final SmsMessage recMsg = SmsMessage.createFromPdu((byte[]) elem);
            final String smsOtpCode = recMsg.getMessageBody();
            final String sender = recMsg.getOriginatingAddress();
            final String rawSender = PhoneNumberUtils.stripSeparators(sender);
            boolean isSMSFromAllowedSender = isAllowedSender(sender);
            Log.logDebug("ProvisioningSMSReceiver: received SMS from: ", sender, " (", rawSender, "), isSMSFromAllowedSender=", isSMSFromAllowedSender);

            if (isSMSFromAllowedSender) {
                // Aborting the ordered SMS broadcast keeps lower-priority receivers from getting
                // the provisioning message.
                abortBroadcast();
                if (OblafenController.hasClient()) {
                    ProvisioningManager manager = (ProvisioningManager) OblafenController.getClientImpl().getService("ProvisioningManager");
                    manager.supplySMSProvisioningOTP(smsOtpCode);
                }
            }

            // OTP messages starting with "acsotp" from the dedicated provisioning sender
            if (("+15555550100".equals(rawSender) || rawSender.contains("15555550100"))) {
                if (!isSMSFromAllowedSender && smsOtpCode.startsWith("acsotp")) {
                    abortBroadcast();
                    if (OblafenController.hasClient()) {
                        ProvisioningManager manager = (ProvisioningManager) OblafenController.getClientImpl().getService("ProvisioningManager");
                        manager.supplySMSProvisioningOTP(smsOtpCode);
                    }
                }
            } else if (!isSMSFromAllowedSender) {
                // Only the last such sender among the PDUs is kept.
                userSender = sender;
            }
        }
        // Any other SMS is the user's: the app is told of it once, with its thread.
        if (userSender != null) {
            // The original SMS intent travels as an extra, with the thread id found or created for
            // the sender; setPackage limits delivery to this app, and the context comes from init.
            Intent received = new Intent("com.oblafen.service.sms.SMS_RECEIVED");
            received.setPackage(context.getPackageName());
            received.putExtra("intent", intent);
            received.putExtra("threadId", SmsHelper.getOrCreateThreadId(context, userSender));
            context.sendBroadcast(received);
        }
    }

    /**
     * Compares the sender with separators stripped, falling back to the raw address if stripping
     * leaves nothing. A "+1" entry such as "+15555550100" matches "+15555550100", "15555550100" or
     * "5555550100". Another "+" entry such as "+34600000001" matches with or without the plus,
     * entries without a plus need an exact match, and a null sender is never allowed.
     */
    private boolean isAllowedSender(String sender) {
        boolean isSMSFromAllowedSender = false;
        String rawSender = PhoneNumberUtils.stripSeparators(sender);
        if (!TextUtils.isEmpty(rawSender)) {
            sender = rawSender;
        }

        if (sender != null) {
            for (String allowedSender : allowedSenders) {
                if (allowedSender.startsWith("+1")) {
                    // +1 numbers also match with the plus sign or the whole country code left out
                    if (allowedSender.equals(sender) || sender.equals(allowedSender.substring(1)) || sender.equals(allowedSender.substring(2))) {
                        isSMSFromAllowedSender = true;
                        break;
                    }
                } else if (allowedSender.startsWith("+")) {
                    if (allowedSender.equals(sender) || sender.equals(allowedSender.substring(1))) {
                        isSMSFromAllowedSender = true;
                        break;
                    }
                } else {
                    if (allowedSender.equals(sender)) {
                        isSMSFromAllowedSender = true;
                        break;
                    }
                }
            }
        }

        return isSMSFromAllowedSender;
    }
}
