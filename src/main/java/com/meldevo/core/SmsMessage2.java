package com.meldevo.core;

import android.provider.Telephony;

public class SmsMessage2 {
    public String rowId; //Sms._ID
    public String address; //Sms.ADDRESS
    public String date; //Sms.DATE
    public String body; //Sms.BODY
    public String protocol; //Sms.PROTOCOL
    /**
     * getStatusCode maps STATUS_NONE to 0.
     */
    public int status = Telephony.Sms.STATUS_NONE;
    public boolean isSent = true;
    public boolean isOutgoing = true;
    public boolean isRead = true; //Meaning is the message already read by the user
    public int type; // Sms.TYPE
}
