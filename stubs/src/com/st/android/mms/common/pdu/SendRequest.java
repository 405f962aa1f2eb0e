// Stand-in for the MMS PDU library's m-send-req (com.st.android.mms.common.pdu), which no registry
// serves.
package com.st.android.mms.common.pdu;

public class SendRequest {
    /** X-Mms-Message-Type value of m-send-req. */
    public static final int MESSAGE_TYPE_SEND_REQ = 0x80;

    private final MmsHeaders headers = new MmsHeaders();

    public SendRequest() {
        headers.setValue(MmsHeaders.MESSAGE_TYPE, MESSAGE_TYPE_SEND_REQ);
        headers.setValue(MmsHeaders.MMS_VERSION, 0x12);
        headers.setValue(MmsHeaders.TRANSACTION_ID, "T" + Long.toHexString(System.nanoTime()));
    }

    public void setRecipients(EncodedString[] recipients) {
        headers.setValue(MmsHeaders.TO, recipients);
    }

    public EncodedString[] getRecipients() {
        return (EncodedString[]) headers.getValue(MmsHeaders.TO);
    }

    public void setSubject(EncodedString subject) {
        headers.setValue(MmsHeaders.SUBJECT, subject);
    }

    public EncodedString getSubject() {
        return (EncodedString) headers.getValue(MmsHeaders.SUBJECT);
    }

    /** Seconds since the epoch. */
    public void setDate(long seconds) {
        headers.setValue(MmsHeaders.DATE, seconds);
    }

    public long getDate() {
        Object date = headers.getValue(MmsHeaders.DATE);
        return date == null ? 0 : (Long) date;
    }

    /** Adds the given header values (for example a content type) to this request. */
    public void setHeaders(MmsHeaders extra) {
        headers.putAll(extra);
    }

    public MmsHeaders getHeaders() {
        return headers;
    }
}
