package com.meldevo.service.mms;

import java.io.ByteArrayOutputStream;

/**
 * Reads the headers of an MMS PDU the MMS centre sent back (m-send-conf): message type,
 * transaction id, response status and text, and the id the centre gave the message.
 */
public class MmsDecoder {
    static final int MESSAGE_ID = 0x8B;
    static final int MESSAGE_TYPE = 0x8C;
    static final int MMS_VERSION = 0x8D;
    static final int RESPONSE_STATUS = 0x92;
    static final int RESPONSE_TEXT = 0x93;
    static final int TRANSACTION_ID = 0x98;

    private final byte[] pdu;
    private final Headers headers = new Headers();
    private int pos;

    public MmsDecoder(byte[] pdu) {
        this.pdu = pdu;
    }

    /** Reads header fields until one it does not know or the end of the PDU. */
    public void parse() {
        pos = 0;
        while (pdu != null && pos < pdu.length) {
            int field = pdu[pos++] & 0xFF;
            switch (field) {
                case MESSAGE_ID:
                    headers.messageId = text();
                    break;
                case TRANSACTION_ID:
                    headers.transactionId = text();
                    break;
                case RESPONSE_TEXT:
                    headers.responseText = text();
                    break;
                case MESSAGE_TYPE:
                    headers.messageType = octet();
                    break;
                case MMS_VERSION:
                    headers.mmsVersion = octet();
                    break;
                case RESPONSE_STATUS:
                    headers.responseStatus = octet();
                    break;
                default:
                    return;
            }
        }
    }

    public Headers getHeaders() {
        return headers;
    }

    private int octet() {
        return pos < pdu.length ? (pdu[pos++] & 0xFF) : -1;
    }

    private String text() {
        if (pos < pdu.length && (pdu[pos] & 0xFF) == 0x7F) {
            pos++;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (pos < pdu.length && pdu[pos] != 0) {
            out.write(pdu[pos++]);
        }
        pos++;
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The header values read; -1 or null for those absent. */
    public static class Headers {
        String messageId;
        String transactionId;
        String responseText;
        int messageType = -1;
        int mmsVersion = -1;
        int responseStatus = -1;

        public String getMessageId() {
            return messageId;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getResponseText() {
            return responseText;
        }

        public int getMessageType() {
            return messageType;
        }

        public int getResponseStatus() {
            return responseStatus;
        }
    }
}
