package com.meldevo.service.mms;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the headers of an MMS PDU: the MMS centre's answer to a sent message (m-send-conf:
 * message type, transaction id, response status and text, and the id the centre gave the
 * message), its notice of a new message (m-notification-ind: sender and content location) and
 * the message itself (m-retrieve-conf: sender and its multipart body, each part's content type,
 * name and data). A header it does not know is skipped by the WSP value rules.
 */
public class MmsDecoder {
    static final int CONTENT_LOCATION = 0x83;
    static final int CONTENT_TYPE = 0x84;
    static final int FROM = 0x89;
    static final int MESSAGE_ID = 0x8B;
    static final int MESSAGE_TYPE = 0x8C;
    static final int MMS_VERSION = 0x8D;
    static final int RESPONSE_STATUS = 0x92;
    static final int RESPONSE_TEXT = 0x93;
    static final int TRANSACTION_ID = 0x98;
    /** The WSP part headers Content-Location and the content type parameters Name (1.1, 1.4). */
    static final int PART_CONTENT_LOCATION = 0x8E;
    static final int PARAM_NAME = 0x05;
    static final int PARAM_NAME_14 = 0x17;

    /** The WSP well-known media types an MMS uses, by their number. */
    private static final String[] MEDIA = new String[0x34];
    static {
        MEDIA[0x03] = "text/plain";
        MEDIA[0x07] = "text/x-vCard";
        MEDIA[0x1D] = "image/gif";
        MEDIA[0x1E] = "image/jpeg";
        MEDIA[0x20] = "image/png";
        MEDIA[0x23] = "application/vnd.wap.multipart.mixed";
        MEDIA[0x33] = "application/vnd.wap.multipart.related";
    }

    private final byte[] pdu;
    private final Headers headers = new Headers();
    private int pos;
    /** The name parameter of the content type read last. */
    private String typeName;

    public MmsDecoder(byte[] pdu) {
        this.pdu = pdu;
    }

    /** Reads header fields to the end of the PDU, and the body after a multipart content type. */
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
                case CONTENT_LOCATION:
                    headers.contentLocation = text();
                    break;
                case FROM: {
                    int end = valueLength();
                    end += pos;
                    // the address-present token, or the insert-address token with no address
                    if (octet() == 0x80) {
                        headers.from = encodedString().replaceFirst("/TYPE=.*$", "");
                    }
                    pos = end;
                    break;
                }
                case CONTENT_TYPE:
                    headers.contentType = contentType();
                    // the content type is the last header: the body follows
                    if (headers.contentType != null && headers.contentType.startsWith("application/vnd.wap.multipart")) {
                        multipart();
                    }
                    return;
                default:
                    skipValue();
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

    private int uintvar() {
        int value = 0;
        int b;
        do {
            b = octet();
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    /** A Value-length: a short length (0..30), or 31 and a uintvar. */
    private int valueLength() {
        int b = octet();
        return b == 31 ? uintvar() : b;
    }

    /** Skips one value: a short length and its octets, 31 and a uintvar length, a text, or one octet. */
    private void skipValue() {
        int b = pdu[pos] & 0xFF;
        if (b <= 31) {
            int length = valueLength();
            pos += length;
        } else if (b < 128) {
            text();
        } else {
            pos++;
        }
    }

    /** A text, or a length, a charset and a text. */
    private String encodedString() {
        if ((pdu[pos] & 0xFF) < 32) {
            int end = valueLength();
            end += pos;
            skipValue();
            String value = text();
            pos = end;
            return value;
        }
        return text();
    }

    private String media() {
        int b = pdu[pos] & 0xFF;
        if (b >= 0x80) {
            pos++;
            return (b & 0x7F) < MEDIA.length ? MEDIA[b & 0x7F] : null;
        }
        return text();
    }

    /** A content type: a well-known media, a text, or a length, a media and parameters. */
    private String contentType() {
        typeName = null;
        if ((pdu[pos] & 0xFF) >= 32) {
            return media();
        }
        int end = valueLength();
        end += pos;
        String type = media();
        while (pos < end) {
            int b = pdu[pos] & 0xFF;
            if (b >= 0x80) {
                pos++;
                if ((b & 0x7F) == PARAM_NAME || (b & 0x7F) == PARAM_NAME_14) {
                    typeName = text();
                } else {
                    skipValue();
                }
            } else {
                text();
                skipValue();
            }
        }
        pos = end;
        return type;
    }

    /** The parts of a multipart body: their number, then each one's header and data lengths, content type, headers and data. */
    private void multipart() {
        int count = uintvar();
        for (int i = 0; i < count && pos < pdu.length; i++) {
            int headersLength = uintvar();
            int dataLength = uintvar();
            int headersEnd = pos + headersLength;
            Part part = new Part();
            part.contentType = contentType();
            part.name = typeName;
            while (pos < headersEnd) {
                int field = pdu[pos] & 0xFF;
                if (field == PART_CONTENT_LOCATION) {
                    pos++;
                    String location = text();
                    if (part.name == null) {
                        part.name = location;
                    }
                } else {
                    if (field >= 0x80) {
                        pos++;
                    } else {
                        text();
                    }
                    skipValue();
                }
            }
            pos = headersEnd;
            part.data = Arrays.copyOfRange(pdu, pos, pos + dataLength);
            pos += dataLength;
            headers.parts.add(part);
        }
    }

    /** The header values read; -1 or null for those absent. */
    public static class Headers {
        String messageId;
        String transactionId;
        String responseText;
        String contentLocation;
        String from;
        String contentType;
        int messageType = -1;
        int mmsVersion = -1;
        int responseStatus = -1;
        final List<Part> parts = new ArrayList<Part>();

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

        public String getContentLocation() {
            return contentLocation;
        }

        /** The sender's address, without its /TYPE= suffix. */
        public String getFrom() {
            return from;
        }

        public String getContentType() {
            return contentType;
        }

        /** The parts of a multipart body, in their order; empty for other PDUs. */
        public List<Part> getParts() {
            return parts;
        }
    }

    /** One part of a multipart body. */
    public static class Part {
        String contentType;
        String name;
        byte[] data;

        public String getContentType() {
            return contentType;
        }

        public String getName() {
            return name;
        }

        public byte[] getData() {
            return data;
        }
    }
}
