/*
 * On every change notification, strips a leading plus from the configured number and finds its SMS
 * thread, then takes the most recent message in that thread. A non-null body goes to the client's
 * ProvisioningManager when a client exists. The message is deleted only when its address equals
 * the number, with or without the plus. Each failure inside onChange is logged and swallowed.
 */
package com.oblafen.service;

import android.database.ContentObserver;
import android.os.Handler;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.core.MmsSmsHelper;
import com.meldevo.core.SmsHelper;
import com.meldevo.core.SmsMessage2;
import com.meldevo.utils.Log;

import oblafen.provisioning.ProvisioningManager;

/**
 * Watches the SMS store for the provisioning OTP message, forwards its body to the provisioning manager
 * and deletes the message if it came from the provisioning number.
 */
class SmsObserver extends ContentObserver {

    public SmsObserver(ProvisioningSMSReceiver smsReceiver, Handler handler, String phoneNumber) {
        super(handler);
        this.receiver = smsReceiver;
        this.phoneNumber = phoneNumber;
        Log.logDebug("ProvisioningSMSReceiver: Create SmsObserver: mPhoneNumber=", this.phoneNumber);
    }

    /**
     * Returning true asks the framework to deliver self-change notifications to onChange as well.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    /**
     * The body is forwarded whatever the sender's address; only the deletion checks it. Example:
     * configured "+123" matches address "123" through the plus-stripped form.
     */
    @Override
    public void onChange(boolean selfChange) {
        try {
            Log.logDebug("ProvisioningSMSReceiver: onChange: selfChange=", selfChange, ", mPhoneNumber=", phoneNumber);

            SmsMessage2 sms = findSmsByNumber(phoneNumber);
            Log.logDebug("ProvisioningSMSReceiver: onChange: selfChange: sms=", sms);

            if (sms != null) {
                Log.logDebug("ProvisioningSMSReceiver: onChange: selfChange: sms.message=", sms.body);
                // iff the sms body contains content, we need to forward it.
                if (sms.body != null && OblafenController.hasClient()) {
                    ProvisioningManager pM = (ProvisioningManager) OblafenController.getClientImpl().getService("ProvisioningManager");

                    pM.supplySMSProvisioningOTP(sms.body);
                }

                // If the sms is received from the provisioning number then we delete it
                if (sms.address != null && (phoneNumber.equals(sms.address) || (phoneNumber.startsWith("+") && sms.address.equals(phoneNumber.substring(1))))) {
                    // rowId is parsed as a long; a non-numeric id throws, and the catch below
                    // handles it.
                    int count = SmsHelper.deleteSms(receiver.context.getContentResolver(), Long.parseLong(sms.rowId));
                    Log.logDebug("ProvisioningSMSReceiver: onChange: delete prov sms: ", count);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty thread id yields null, and onChange then does nothing.
     */
    private SmsMessage2 findSmsByNumber(String number) {
        // search without the leading "+"
        if (number.startsWith("+")) {
            number = number.substring(1);
        }

        String threadId = MmsSmsHelper.findThreadId(receiver.context.getContentResolver(), number);

        Log.logDebug("ProvisioningSMSReceiver: loadSmsWithOtp: number=", number, ", threadID=", threadId);
        SmsMessage2 sms = null;
        if (threadId != null && threadId.length() != 0) {
            sms = SmsHelper.getMostRecentSms(receiver.context.getContentResolver(), number, threadId);
        }
        return sms;
    }

    /**
     * Supplies the context for every content-resolver call.
     */
    final ProvisioningSMSReceiver receiver;
    private final String phoneNumber;
}
